/*
 * Declares one callback for each kind of file event, from being added, opened or read through
 * restore, locking, verification, failure and cancellation. Extending EventListener marks it as a
 * listener type. An implementer must supply all twenty methods or extend FileEventAdapter and
 * override only some.
 */
package com.ixdaria.cloudbacko;

import java.util.EventListener;

public abstract interface FileEventListener extends EventListener
{
	public abstract void onFileAdded(FileEvent event);

	public abstract void onFileRemoved(FileEvent event);

	public abstract void onFileUpdated(FileEvent event);

	public abstract void onFileRenamed(FileEvent event);

	public abstract void onFileMoved(FileEvent event);

	public abstract void onFileCopied(FileEvent event);

	public abstract void onFileOpened(FileEvent event);

	public abstract void onFileClosed(FileEvent event);

	public abstract void onFileRead(FileEvent event);

	public abstract void onFileWritten(FileEvent event);

	public abstract void onFileSkipped(FileEvent event);

	public abstract void onFileRestored(FileEvent event);

	public abstract void onFileLocked(FileEvent event);

	public abstract void onFileUnlocked(FileEvent event);

	public abstract void onFileStarted(FileEvent event);

	public abstract void onFileCompleted(FileEvent event);

	public abstract void onFileFailed(FileEvent event);

	/**
	 * Unlike the other callbacks, this one receives three events in a single call.
	 */
	public abstract void onFilesLinked(FileEvent event1, FileEvent event2, FileEvent event3);

	public abstract void onFileVerified(FileEvent event);

	public abstract void onFileCancelled(FileEvent event);
}
