package com.ixdaria.afc.cloud;

/**
 * Where the backup server's services listen: host, port (-1 = the scheme's default), secure or
 * not, and the proxy to reach it through (null = none).
 */
public class CbsSetting
{
	private final String host;

	private final int port;

	private final boolean secure;

	private final ProxySetting proxySetting;

	public CbsSetting(String host, int port, boolean secure, ProxySetting proxySetting)
	{
		this.host = host;
		this.port = port;
		this.secure = secure;
		this.proxySetting = proxySetting;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public ProxySetting getProxySetting()
	{
		return proxySetting;
	}
}
