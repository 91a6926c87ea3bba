package com.ixdaria.afc.cloud;

/** A OneDrive (personal) destination. */
public class OneDriveAccount extends CloudAccount
{
	public OneDriveAccount(String url, String topDir)
	{
		super(url, topDir, null);
	}
}
