package com.ixdaria.core;

import com.ixdaria.gwsbackup.ManagedProfile;

import java.util.Properties;

/**
 * The installed product, from its product profile (see ProfileReader).
 */
public class Product implements AppInfo
{
	private final String version;

	protected Product(String version)
	{
		this.version = version;
	}

	/**
	 * A product whose profile says <code>managed=true</code> is a {@link ManagedProfile}.
	 */
	public static Product create(Properties profile)
	{
		String version = profile.getProperty("version", "");
		if ("true".equalsIgnoreCase(profile.getProperty("managed")))
		{
			return new ManagedProfile(version);
		}
		return new Product(version);
	}

	@Override
	public String getVersion()
	{
		return version;
	}
}
