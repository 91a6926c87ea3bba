package com.ixdaria.afc.pve;

/** How a Proxmox VE source is reached: the time allowed for a request. */
public class PveConnectionOptions
{
	private final int timeoutSeconds;

	public PveConnectionOptions(int timeoutSeconds)
	{
		this.timeoutSeconds = timeoutSeconds;
	}

	public static PveConnectionOptions getDefault()
	{
		return new PveConnectionOptions(30);
	}

	public int getTimeoutSeconds()
	{
		return timeoutSeconds;
	}
}
