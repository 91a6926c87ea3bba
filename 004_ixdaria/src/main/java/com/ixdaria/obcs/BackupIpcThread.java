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
