package com.ixdaria.afc.cloud;

/**
 * Where a cloud service listens: host, port and the base path of its calls.
 */
public class CloudSettings
{
	private String host;

	private int port;

	private String basePath;

	public CloudSettings(String host, int port, String basePath)
	{
		this.host = host;
		this.port = port;
		this.basePath = basePath == null ? "" : basePath;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getBasePath()
	{
		return basePath;
	}
}
