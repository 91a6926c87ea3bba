package com.ixdaria.obx.core.restore.file.cdc;

/** What a restore task reports to and asks of the restorer that runs it: errors, its log, debug mode and whether the restore was stopped. */
public abstract class BaseRestorer
{
	public abstract void handleError(Throwable t);

	public abstract void log(String msg);

	public abstract boolean isDebug();

	public abstract boolean isInterrupted();
}
