package com.ixdaria.obcs;

import com.ixdaria.afc.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The lock of a report: a file that holds the IP address of the computer sending the report,
 * so that two schedulers that share the report folder do not both send it.
 */
public class ReportFile
{
	private final File file;

	private final String description;

	private final Locale locale;

	private boolean owner;

	public ReportFile(File file, String description, Locale locale)
	{
		this.file = file;
		this.description = description;
		this.locale = locale;
	}

	/**
	 * Whether another run holds the lock.
	 */
	public boolean isLocked()
	{
		return !owner && file.exists();
	}

	/**
	 * The IP address written by the holder of the lock, or "" when it cannot be read.
	 */
	public String getLockerIP()
	{
		try
		{
			return Files.readString(file.toPath(), StandardCharsets.UTF_8).trim();
		}
		catch (IOException e)
		{
			return "";
		}
	}

	public void start()
	{
		try
		{
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), SystemInfo.getLocalhostIP(), StandardCharsets.UTF_8);
			owner = true;
		}
		catch (IOException e)
		{
			throw new RuntimeException("[ReportFile.start] Cannot write " + file + " " + description, e);
		}
	}

	public void release()
	{
		if (owner)
		{
			file.delete();
			owner = false;
		}
	}
}
