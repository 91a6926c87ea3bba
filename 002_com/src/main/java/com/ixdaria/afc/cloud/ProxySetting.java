/*
 * Immutable holder of a proxy's host, port, user name and password, each stored as the string it
 * was given.
 */
package com.ixdaria.afc.cloud;

/**
 * An HTTP proxy to reach the backup server through.
 */
public class ProxySetting
{
	private final String host;

	/**
	 * The port is kept as text and is not parsed or checked here, so callers convert it.
	 */
	private final String port;

	private final String username;

	private final String password;

	public ProxySetting(String host, String port, String username, String password)
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
