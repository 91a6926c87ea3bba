package com.ixdaria.obcs;

import java.io.File;

/**
 * The server configuration file of a setting home (config/config.sys): login, password and host
 * of the backup server.
 */
public class UserConfig extends ServerConfigFile
{
	public UserConfig(File file)
	{
		super(file);
	}

	public String getUser()
	{
		return getId();
	}
}
