package com.ixdaria.afc.cloud.obs;

/**
 * Connection options of the backup server, read from the system properties
 * "ObsConfig.useHttps" (true or false) and "ObsConfig.subAdminHost".
 */
public class ObsConfig
{
	public static boolean isUseHttps()
	{
		return Boolean.getBoolean("ObsConfig.useHttps");
	}

	/**
	 * The host name of a sub-admin's branded server, or null when there is none.
	 */
	public static String getSubAdminHost()
	{
		String host = System.getProperty("ObsConfig.subAdminHost");
		return host == null || host.isEmpty() ? null : host;
	}
}
