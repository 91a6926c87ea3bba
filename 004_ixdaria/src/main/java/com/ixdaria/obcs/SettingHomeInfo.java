package com.ixdaria.obcs;

import java.io.File;

/**
 * One setting home listed in home.txt, with the application home it belongs to.
 */
public class SettingHomeInfo extends AppEnvironment
{
	public SettingHomeInfo(File obcHome, File settingHome)
	{
		super(obcHome, settingHome);
	}

	public File getSettingHome()
	{
		return getWorkDir();
	}

	/**
	 * The loaded config/config.sys of the setting home, or null when it is missing or unreadable.
	 */
	public UserConfig getConfiguration()
	{
		UserConfig conf = new UserConfig(new File(getWorkDir(), CONFIG_SYS_PATH));
		try
		{
			conf.load();
			return conf;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
