package com.ixdaria.cloudbacko.ui;

/**
 * The client's settings of what its pages offer.
 */
public class AppSettings
{
	private static final AppSettings instance = new AppSettings();

	/** Whether Microsoft 365 groups and SharePoint sites are offered beside users. */
	private boolean groupAndSiteSupported = true;

	public static AppSettings getInstance()
	{
		return instance;
	}

	public boolean isGroupAndSiteSupported()
	{
		return groupAndSiteSupported;
	}

	public void setGroupAndSiteSupported(boolean groupAndSiteSupported)
	{
		this.groupAndSiteSupported = groupAndSiteSupported;
	}
}
