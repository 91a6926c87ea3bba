package com.ixdaria.afc.pve;

/** Where a Proxmox VE restore runs a virtual machine from the backup: the host and its storage. */
public class PveOption
{
	private final String node;

	private final String storage;

	public PveOption(String node, String storage)
	{
		this.node = node;
		this.storage = storage;
	}

	public String getNode()
	{
		return node;
	}

	public String getStorage()
	{
		return storage;
	}
}
