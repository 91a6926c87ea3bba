package com.ixdaria.obc;

import java.io.File;

/**
 * A job log file (backup, restore, decrypt, delete) written by its own thread: the job loggers
 * format their lines and queue them with writeLine.
 */
public abstract class LogFileWriter extends RotatingLogger
{
	/** The name of the job run the log belongs to. */
	protected String sessionName;

	protected LogFileWriter(File file, long maxSize, int count, long flushInterval)
	{
		super(file, maxSize, count, flushInterval);
	}

	public File getLogFile()
	{
		return getFile();
	}

	/** Writes what is queued and ends the writing thread. */
	public void stopThread()
	{
		close();
	}
}
