package com.ixdaria.core;

import com.ixdaria.afc.SystemInfo;

import java.io.File;

/**
 * The user profile as the services see it, with the installation-wide facts they need.
 */
public class UserProfile extends com.ixdaria.cloudbacko.core.profile.UserProfile
{
	/**
	 * The services run on Windows, Linux and macOS.
	 */
	public static boolean isPlatformSupported(String sAppHome)
	{
		return SystemInfo.IS_WINDOWS || SystemInfo.IS_LINUX || SystemInfo.IS_MAC;
	}

	/**
	 * The folder of the services' own logs and IPC files.
	 */
	public static File getHomeDir(File fAppHome)
	{
		return ProjectInfo.getDataHome(fAppHome);
	}
}
