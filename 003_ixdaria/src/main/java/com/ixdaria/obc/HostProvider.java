package com.ixdaria.obc;

/**
 * Remembers the host that really answered a request sent to another host, e.g. after the server
 * redirected the client. getHost() is null until that happens.
 */
public class HostProvider
{
	private final String requestedHost;

	private String host = null;

	public HostProvider(String requestedHost)
	{
		this.requestedHost = requestedHost;
	}

	public String getRequestedHost()
	{
		return requestedHost;
	}

	public synchronized String getHost()
	{
		return host;
	}

	public synchronized void setHost(String host)
	{
		if (host != null && !host.equalsIgnoreCase(requestedHost))
			this.host = host;
	}
}
