package com.ixdaria.afc.cloud;

/**
 * A cloud storage destination: its service URL, the top folder the backups go under, and the
 * credentials when the service takes a user name and password.
 */
public class CloudAccount
{
	private String url;
	private String topDir;
	private Credentials credentials;

	public CloudAccount(String url, String topDir, Credentials credentials)
	{
		this.url = url;
		this.topDir = topDir == null ? "" : topDir;
		this.credentials = credentials;
	}

	/** Base URL of the storage API. */
	public String getUrl()
	{
		return url;
	}

	public String getTopDir()
	{
		return topDir;
	}

	public Credentials getCredentials()
	{
		return credentials;
	}
}
