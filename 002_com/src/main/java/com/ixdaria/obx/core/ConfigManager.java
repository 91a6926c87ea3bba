package com.ixdaria.obx.core;

import java.util.Properties;

/**
 * The settings that the backup commands read (such as MaxConcurrentRequest), by name.
 */
public class ConfigManager
{
	private final Properties settings;

	public ConfigManager(Properties settings)
	{
		this.settings = settings;
	}

	public int getInt(String name, int defaultValue)
	{
		try
		{
			return Integer.parseInt(settings.getProperty(name, "").trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
