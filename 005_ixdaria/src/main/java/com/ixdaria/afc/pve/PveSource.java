package com.ixdaria.afc.pve;

import stubs.pve.PveClient;

import java.io.IOException;

/** A Proxmox VE source of a backup set: its id in the set and the address of its API. */
public class PveSource
{
	private final int id;

	private final String host;

	private final int port;

	public PveSource(int id, String host, int port)
	{
		this.id = id;
		this.host = host;
		this.port = port;
	}

	public Integer getId()
	{
		return id;
	}

	/** A client connected to the source's API. */
	public PveClient getClient(PveConnectionOptions options) throws IOException
	{
		return PveClient.connect(host, port, options.getTimeoutSeconds());
	}
}
