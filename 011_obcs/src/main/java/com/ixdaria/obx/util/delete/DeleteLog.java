/*
 * Resolves and holds the location of one deletion log, the file NAME.log in the log/Delete folder
 * under the given directory, together with its log settings.
 */
package com.ixdaria.obx.util.delete;

import com.ixdaria.obcs.LogSettings;

import java.io.File;

/**
 * A Delete log of an application home: APP_ROOT/log/Delete/NAME.log.
 */
public class DeleteLog
{
	private final File file;

	private final LogSettings settings;

	public DeleteLog(File logDir, String fileName, LogSettings settings)
	{
		this.file = getLogFile(logDir, fileName);
		this.settings = settings;
	}

	public File getFile()
	{
		return file;
	}

	public static File getLogFile(File logDir, String fileName)
	{
		// Example: logDir /home with name job1 gives /home/log/Delete/job1.log. An empty name
		// gives /home/log/Delete/.log, whose parent is the folder itself.
		return new File(new File(new File(logDir, "log"), "Delete"), fileName + ".log");
	}
}
