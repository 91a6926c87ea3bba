/*
 * Stand-in for the commercial jscape SSH library: host, port, user, password and timeouts of an
 * SSH connection, as SecshConnection builds them.
 */
package com.jscape.inet.ssh.util;

import com.jscape.inet.util.ConnectionParameters;

public class SshParameters
{
	private final String host;
	private final int port;
	private final String username;
	private final String password;
	private long connectionTimeout = 30000L;
	private long readingTimeout = 0L;
	private final ConnectionParameters connectionParameters = new ConnectionParameters();

	public SshParameters(String host, int port, String username, String password)
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public void setConnectionTimeout(long millis)
	{
		connectionTimeout = millis;
	}

	public void setReadingTimeout(long millis)
	{
		readingTimeout = millis;
	}

	public ConnectionParameters getConnectionParameters()
	{
		return connectionParameters;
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

	public long getConnectionTimeout()
	{
		return connectionTimeout;
	}

	public long getReadingTimeout()
	{
		return readingTimeout;
	}
}
