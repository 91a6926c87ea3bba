/*
 * Resolves and holds the location of one integrity check log, the file NAME.log in the
 * log/IntegrityCheck folder under the given directory, with its log settings.
 */
package com.ixdaria.obx.util.integritycheck;

import com.ixdaria.obcs.LogSettings;

import java.io.File;

/**
 * A IntegrityCheck log of an application home: APP_ROOT/log/IntegrityCheck/NAME.log.
 */
public class IntegrityCheckLog
{
	private final File file;

	private final LogSettings settings;

	public IntegrityCheckLog(File logDir, String fileName, LogSettings settings)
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
		// Example: logDir /home with name weekly gives /home/log/IntegrityCheck/weekly.log. An
		// empty name yields a path whose parent is the folder.
		return new File(new File(new File(logDir, "log"), "IntegrityCheck"), fileName + ".log");
	}
}
