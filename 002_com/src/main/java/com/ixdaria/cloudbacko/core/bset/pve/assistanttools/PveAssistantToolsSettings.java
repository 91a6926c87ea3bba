package com.ixdaria.cloudbacko.core.bset.pve.assistanttools;

import com.ixdaria.ani.util.PropertiesLoader;

import java.io.File;
import java.util.Properties;

/**
 * Settings of the Proxmox VE assistant tools, in <code>APP_HOME/pve/settings.properties</code>:
 * <code>host</code> (the Proxmox VE node) and <code>updateApp</code> (true while an update of the
 * program is pending). No file means the program does not run as the PVE assistant tools.
 */
public class PveAssistantToolsSettings
{
	private final Properties properties;

	private PveAssistantToolsSettings(Properties properties)
	{
		this.properties = properties;
	}

	static File getFile(File fAppHome)
	{
		return new File(new File(fAppHome, "pve"), "settings.properties");
	}

	/**
	 * The settings, or null when the installation has none.
	 *
	 * @param bCreate create an empty settings file when there is none
	 */
	public static PveAssistantToolsSettings load(File fAppHome, boolean bCreate)
	{
		File f = getFile(fAppHome);
		if (!f.exists())
		{
			if (!bCreate)
			{
				return null;
			}
			f.getParentFile().mkdirs();
			try
			{
				f.createNewFile();
			}
			catch (java.io.IOException e)
			{
				return null;
			}
		}
		Properties p = new Properties();
		PropertiesLoader.load(p, f);
		return new PveAssistantToolsSettings(p);
	}

	public static boolean isUpdateAppEnabled(File fAppHome)
	{
		PveAssistantToolsSettings s = load(fAppHome, false);
		return s != null && "true".equalsIgnoreCase(s.properties.getProperty("updateApp"));
	}

	public String getHost()
	{
		return properties.getProperty("host", "");
	}
}
