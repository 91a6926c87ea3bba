package com.ixdaria.obx.core.restore.file.cdc.source;

/** What a data source asks of the restore that runs it (the file set's source factory or restore context): stop requests, byte counts and logging. */
public interface RestoreContext
{
	boolean isDebugOn();

	/** True when the restore has been stopped, so a read in progress should end. */
	boolean active();

	void addBytes(long bytes);

	void logDebug(String msg);

	void logInfo(String msg);

	void logWarning(String msg, String path);

	void logError(Throwable t);
}
