package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestorePath;

import java.io.File;

/** What the outputs of a file set ask of it: temp files, whether a file may be written, where it goes, and the log. */
public abstract class OutputHandler
{
	protected abstract boolean deleteTempFile(File file);

	protected abstract boolean isWritable(RestoreFileInfo info);

	/** Called before an output first writes the file. */
	protected abstract void prepareWriter(RestoreFileInfo info);

	protected abstract RestorePath resolveRestorePath(RestoreFile file);

	public abstract void logError(Throwable e);

	public abstract void logInfo(String msg);

	public abstract void logDebug(String msg);

	public abstract void logEvent(String eventName, String details);

	public abstract boolean isActive();

	public abstract boolean isDebugEnabled();
}
