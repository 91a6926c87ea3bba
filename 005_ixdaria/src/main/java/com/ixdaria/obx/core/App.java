package com.ixdaria.obx.core;

import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.Locale;
import java.util.Properties;

/**
 * The application that the report tasks run for: its user profile and its language.
 */
public class App
{
	private final UserProfile profile;

	private final Locale locale;

	private Properties netShareCredentials = new Properties();

	public App(UserProfile profile, Locale locale)
	{
		this.profile = profile;
		this.locale = locale;
	}

	public UserProfile getProfile()
	{
		return profile;
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * The destination of a backup set as this computer reaches it.
	 */
	public AbstractDestination resolveDestination(BackupSet backupSet, AbstractDestination destination)
	{
		return destination;
	}

	/**
	 * The credentials of network shares (share path to "user:password") given to the mounts
	 * that the tasks make.
	 */
	public Properties getNetShareListener()
	{
		return netShareCredentials;
	}

	public void setNetShareListener(Properties credentials)
	{
		this.netShareCredentials = credentials;
	}
}
