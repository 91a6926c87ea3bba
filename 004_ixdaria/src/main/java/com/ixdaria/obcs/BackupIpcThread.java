package com.ixdaria.obcs;

import java.io.File;

public class BackupIpcThread extends IpcThread
{
	public BackupIpcThread(File ipcHome, boolean schedulerStop, Logger logger)
	{
		this("[Thread][BackupIpcThread]", ipcHome, schedulerStop, logger);
	}

	public BackupIpcThread(String threadName, File ipcHome, boolean schedulerStop, Logger logger)
	{
		this(threadName, ipcHome, schedulerStop ? "SCHEDULER" : "", logger);
	}

	public BackupIpcThread(String threadName, File ipcHome, String runningStatus, Logger logger)
	{
		super(threadName, ipcHome, runningStatus, logger);
	}

	/**
	 * Watches the IPC folder (path ipcKey) of a backup job; the listener gets the log lines.
	 */
	public BackupIpcThread(String ipcKey, boolean schedulerStop, final OutputListener listener)
	{
		this(new File(ipcKey), schedulerStop, listener == null ? null : new Logger()
		{
			public void info(String message) { listener.onMessage(message); }
			public void error(String message) { listener.onError(message); }
			public void log(String line) { listener.print(line); }
			public void stopped(String status) { listener.onMessage("Backup stopped. Status='" + status + "'"); }
			public void stoppedByScheduler(String status) { listener.onMessage("Backup stopped by scheduler."); }
		});
	}

	/** True while the backup job keeps its running file fresh. */
	public boolean isRunning()
	{
		return isRunning2();
	}

	/** Asks the running backup job to stop; the reason (e.g. SCHEDULER) goes in the stop file. */
	public void setStop(String reason) throws java.io.IOException
	{
		writeStopStatus(reason);
	}

	/** The status the backup job wrote in its running file: who started it. */
	public String getRunner() throws java.io.IOException
	{
		return readRunningStatus();
	}

	/** The status in the running file, e.g. UPLOAD while a two-stage job uploads. */
	public String getMode() throws java.io.IOException
	{
		return readRunningStatus();
	}

	public File getFile()
	{
		return getRunningFile();
	}

	/** Drops a stop request that could not be completed. */
	public void reset()
	{
		releaseStopFlag();
	}

	@Override
	protected void onError(Throwable exception)
	{
		if (logger != null)
		{
			logger.error("[BackupIpcThread.doRunException] error: " + exception.toString() + " Message: " + exception.getMessage());
		}
	}

	@Override
	protected void onStop()
	{
		if (logger == null)
		{
			return;
		}
		String status = "";
		try
		{
			status = readStopStatus();
			if ("SCHEDULER".equals(status))
			{
				logger.stoppedByScheduler(status);
				return;
			}
		}
		catch (Throwable t)
		{
			// do nothing
		}
		logger.stopped(status);
	}

}
