package com.ixdaria.obc;

/**
 * The two ports of LAN server discovery read from autoDiscovery.xml: where the request is
 * broadcast to and where the answers come back.
 */
public class PortConfig
{
	private int serverPort;

	private int clientPort;

	public PortConfig(int serverPort, int clientPort)
	{
		this.serverPort = serverPort;
		this.clientPort = clientPort;
	}

	public int getServerPort()
	{
		return serverPort;
	}

	public int getClientPort()
	{
		return clientPort;
	}
}
