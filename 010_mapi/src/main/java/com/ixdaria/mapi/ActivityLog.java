/*
 * Appends one timestamped line per call to a UTF-8 log file, opening and closing the file on each
 * write; info, warn and error differ only in the level they write.
 */
package com.ixdaria.mapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's activity log: one line per start, end and problem of a backup.
 */
public class ActivityLog
{
	private final File file;

	public ActivityLog(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public void info(String tag, String category, String message)
	{
		write("info", tag, category, message);
	}

	public void warn(String tag, String category, String message)
	{
		write("warn", tag, category, message);
	}

	public void error(String tag, String category, String message)
	{
		write("error", tag, category, message);
	}

	/**
	 * Synchronized, so lines written by several threads through one instance do not interleave;
	 * the parent folder is created before every write.
	 */
	private synchronized void write(String level, String tag, String category, String message)
	{
		try
		{
			file.getAbsoluteFile().getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try
			{
				// The line puts the level, then the category, then the tag, which is not the order
				// of the parameters.
				w.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " [" + level + "][" + category + "]["
					+ tag + "] " + message + System.lineSeparator());
			}
			finally
			{
				w.close();
			}
		}
		catch (IOException e)
		{
			// A failed write goes to stderr and is dropped; callers never see the exception.
			System.err.println("[ActivityLog] " + e.getMessage());
		}
	}
}
