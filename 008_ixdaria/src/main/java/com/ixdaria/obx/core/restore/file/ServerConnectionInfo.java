/*
 * Holds the server's host, port, user and password as fixed strings, set once in the constructor;
 * the port is kept as text.
 */
package com.ixdaria.obx.core.restore.file;

/**
 * How the backed-up database server was reached: host, port, user and password.
 */
public class ServerConnectionInfo
{
	private final String host;

	/**
	 * Kept as the given string; nothing here checks that it is a number.
	 */
	private final String port;

	private final String username;

	private final String password;

	public ServerConnectionInfo(String host, String port, String username, String password)
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public String getHost() { return host; }
	public String getPort() { return port; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
}
