package com.ixdaria.obx.core.restore.file;

/**
 * The running restore job as its tasks see it: where they report progress, and whether the job
 * was asked to stop.
 */
public class RestoreJobControl
{
	/** Receives the log lines and the status messages of the restore. */
	public interface Listener
	{
		void logInfo(String message);

		void logError(String message);

		/** A status line for the user; detail and type as the UI shows them. */
		void postMessage(String message, String detail, int type);
	}

	public final Listener listener;

	private volatile boolean stopRequested = false;

	public RestoreJobControl(Listener listener)
	{
		this.listener = listener;
	}

	public boolean isStopRequested()
	{
		return stopRequested;
	}

	public void requestStop()
	{
		stopRequested = true;
	}
}
