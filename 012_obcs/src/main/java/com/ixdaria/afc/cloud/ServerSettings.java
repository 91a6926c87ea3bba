package com.ixdaria.afc.cloud;

/**
 * The backup server as a REST destination: host, port, TLS, and the login.
 */
public class ServerSettings extends CloudAccount
{
	private final String host;
	private final int port;
	private final boolean ssl;

	public ServerSettings(String host, int port, boolean ssl, Credentials credentials)
	{
		super((ssl ? "https://" : "http://") + host + ":" + port, "", credentials);
		this.host = host;
		this.port = port;
		this.ssl = ssl;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isSsl()
	{
		return ssl;
	}
}
