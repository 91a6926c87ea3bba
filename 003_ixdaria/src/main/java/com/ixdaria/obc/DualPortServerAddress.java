/*
 * Extends ServerAddress so one address keeps a separate port for http and for https, picking
 * between them by the current protocol. getPort and setPort both read getProtocol, so the protocol
 * must be set before a port. Each slot becomes 80 or 443 when given null or blank text.
 */
package com.ixdaria.obc;

public class DualPortServerAddress
	extends ServerAddress
{
	protected String httpPort = "";

	protected String httpsPort = "";

	public DualPortServerAddress(String domain, String path, String protocol, String host, String port)
	{
		this(protocol, host, port);
		setDomain(domain);
		setPath(path);
	}

	/**
	 * Protocol goes first because setPort writes into the slot of the current protocol. The other
	 * slot keeps its initial empty string, so ("http", "h", "8080") leaves httpPort 8080 and
	 * httpsPort empty until it is set.
	 */
	public DualPortServerAddress(String protocol, String host, String port)
	{
		setProtocol(protocol);
		setHost(host);
		setPort(port);
	}

	public String getPort()
	{
		return ("https".equals(this.getProtocol()) ? getHttpsPort() : getHttpPort());
	}

	public void setPort(String port)
	{
		if ("https".equals(getProtocol()))
		{
			setHttpsPort(port);
		}
		else
		{
			setHttpPort(port);
		}
	}

	/**
	 * The server answers on one more protocol: it becomes the current one, so the port set next
	 * is the port of that protocol, and the port of the other stays.
	 */
	public void addProtocol(String protocol)
	{
		setProtocol(protocol);
	}

	public String getHttpPort()
	{
		return this.httpPort;
	}

	public void setHttpPort(String httpPort)
	{
		this.httpPort = (httpPort != null ? httpPort.trim() : "");

		if ("".equals(this.httpPort))
		{
			this.httpPort = "80";
		}
	}

	public String getHttpsPort()
	{
		return this.httpsPort;
	}

	public void setHttpsPort(String httpsPort)
	{
		this.httpsPort = (httpsPort != null ? httpsPort.trim() : "");

		if ("".equals(this.httpsPort))
		{
			this.httpsPort = "443";
		}
	}

	/**
	 * The other object must also be a DualPortServerAddress, and beyond ServerAddress.equals both
	 * port slots are compared.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DualPortServerAddress))
		{
			return false;
		}
		DualPortServerAddress addr = (DualPortServerAddress)obj;

		return (super.equals(obj) && this.httpPort.equals(addr.getHttpPort())
				&& this.httpsPort.equals(addr.getHttpsPort()));
	}
}
