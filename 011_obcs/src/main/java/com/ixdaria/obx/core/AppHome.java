package com.ixdaria.obx.core;

import com.ixdaria.obcs.LogSettings;

import java.io.File;

/**
 * The application home of the report module: its folder, the log folder under it and the log
 * settings that the log readers use.
 */
public class AppHome
{
	private final File homeDir;

	private final LogSettings logSettings = new LogSettings();

	public AppHome(File homeDir)
	{
		this.homeDir = homeDir;
	}

	public File getHomeDir()
	{
		return homeDir;
	}

	public File getLogDir()
	{
		return new File(homeDir, "log");
	}

	public LogSettings getLogSettings()
	{
		return logSettings;
	}
}
