package com.ixdaria.afc.cloud;

/** A Cloud Drive destination; its error replies have their own JSON shape. */
public class CloudDriveAccount extends CloudAccount
{
	public CloudDriveAccount(String url, String topDir)
	{
		super(url, topDir, null);
	}
}
