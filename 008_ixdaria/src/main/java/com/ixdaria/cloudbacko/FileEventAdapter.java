/*
 * Implements every FileEventListener callback as an empty method, so a subclass overrides only the
 * events it cares about. Events it does not override are ignored without error. The class is
 * abstract, so it is used only through such subclasses.
 */
package com.ixdaria.cloudbacko;

public abstract class FileEventAdapter implements FileEventListener
{
	/**
	 * Each body does nothing, so an unhandled event has no effect.
	 */
	@Override
	public void onFileAdded(FileEvent event)  {  }

	@Override
	public void onFileRemoved(FileEvent event)  {  }

	@Override
	public void onFileUpdated(FileEvent event)  {  }

	@Override
	public void onFileRenamed(FileEvent event) {  }

	@Override
	public void onFileMoved(FileEvent event) {  }

	@Override
	public void onFileCopied(FileEvent event) {  }

	@Override
	public void onFileOpened(FileEvent event) {  }

	@Override
	public void onFileClosed(FileEvent event) {  }

	@Override
	public void onFileRead(FileEvent event) { }

	@Override
	public void onFileWritten(FileEvent event) {  }

	@Override
	public void onFileSkipped(FileEvent event) {  }

	@Override
	public void onFileRestored(FileEvent event) {  }

	@Override
	public void onFileLocked(FileEvent event) {  }

	@Override
	public void onFileUnlocked(FileEvent event) {  }

	@Override
	public void onFileStarted(FileEvent event) {  }

	@Override
	public void onFileCompleted(FileEvent event) {  }

	@Override
	public void onFileFailed(FileEvent event) {  }

	/**
	 * The three-event callback is also empty, so a subclass must override it explicitly to react
	 * to it.
	 */
	@Override
	public void onFilesLinked(FileEvent event1, FileEvent event2, FileEvent event3) {  }

	@Override
	public void onFileVerified(FileEvent event) {  }

	@Override
	public void onFileCancelled(FileEvent event)  {  }

}
