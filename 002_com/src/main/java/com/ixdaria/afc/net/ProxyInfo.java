/*
 * Holds an immutable HTTP proxy address and optional login. HttpFetcher reads only the host and
 * port when it opens a connection.
 */
package com.ixdaria.afc.net;

/**
 * An HTTP proxy: host, port and optional login.
 */
public class ProxyInfo
{
	private final String host;

	private final int port;

	private final String username;

	private final String password;

	public ProxyInfo(String host, int port, String username, String password)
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

	public int getPort()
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
