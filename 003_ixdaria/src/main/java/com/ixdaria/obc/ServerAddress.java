/*
 * Holds a server's domain, path, protocol, host and port as strings that are never null. The
 * setters normalize input: the protocol becomes https only for a case-insensitive https and http
 * otherwise, and null domain, path or host become empty. A blank port becomes the default for the
 * protocol, so the constructors set the protocol first.
 */
package com.ixdaria.obc;

public class ServerAddress
{
	protected String domain = "", path = "", protocol = "http", host = "", port = "";

	public ServerAddress()
	{
	}

	public ServerAddress(String protocol, String host, String port)
	{
		setProtocol(protocol);
		setHost(host);
		setPort(port);
	}

	public ServerAddress(String domain, String path, String protocol, String host, String port)
	{
		this(protocol, host, port);
		setDomain(domain);
		setPath(path);
	}

	public String getDomain()
	{
		return this.domain;
	}

	public void setDomain(String domain)
	{
		this.domain = (domain != null ? domain : "");
	}

	public String getPath()
	{
		return this.path;
	}

	public void setPath(String path)
	{
		this.path = (path != null ? path : "");
	}

	public String getProtocol()
	{
		return this.protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = ("https".equalsIgnoreCase(protocol) ? "https" : "http");
	}

	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = (host != null ? host : "");
	}

	public String getPort()
	{
		return this.port;
	}

	public void setPort(String port)
	{
		this.port = (port != null ? port.trim() : "");

		if ("".equals(this.port))
		{
			// Example: after setProtocol("HTTPS"), setPort(" ") gives 443, while under http the
			// same call gives 80.
			this.port = ("https".equals(this.protocol) ? "443" : "80");
		}
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ServerAddress))
		{
			return false;
		}
		ServerAddress addr = (ServerAddress)obj;

		return (this.domain.equals(addr.getDomain()) && this.path.equals(addr.getPath())
				&& this.protocol.equals(addr.getProtocol()) && this.host.equals(addr.getHost())
				&& this.port.equals(addr.getPort()));
	}

	/**
	 * Builds a plain ServerAddress through the five-argument constructor; the port is already
	 * non-empty, so it is kept as it is.
	 */
	public Object clone()
	{
		return new ServerAddress(this.domain, this.path, this.protocol, this.host, this.port);
	}
}
