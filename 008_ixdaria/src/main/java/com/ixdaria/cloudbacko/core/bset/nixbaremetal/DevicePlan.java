package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import java.util.List;

/** The layout changes planned for one target device; a new layout replaces what is on it. */
public abstract class DevicePlan
{
	protected boolean newLayout;
	protected List<String> newDevices;

	public boolean isNewLayout()
	{
		return newLayout;
	}

	public void setNewDevices(List<String> devices)
	{
		newDevices = devices;
	}
}
