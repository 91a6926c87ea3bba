package com.ixdaria.afc.vmware.vddk;

/**
 * How disks are opened through the disk library: the transport modes to try ("nbd", "san:nbd"...).
 */
public class VddkOptions
{
	private final String transportModes;

	public VddkOptions(String transportModes)
	{
		this.transportModes = transportModes;
	}

	public String getTransportModes()
	{
		return transportModes;
	}
}
