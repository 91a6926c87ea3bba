package com.ixdaria.obcs;

/**
 * A mounted volume: the name users see (e.g. C:\ or a mount folder) and its device name
 * (\Device\HarddiskVolume2) that the redirector driver filters on.
 */
public class Volume
{
	private final String displayName;
	private final String deviceName;

	public Volume(String displayName, String deviceName)
	{
		this.displayName = displayName;
		this.deviceName = deviceName;
	}

	public String getDisplayName() { return displayName; }

	public String getDeviceName() { return deviceName; }

	public String toString()
	{
		return displayName + " (" + deviceName + ")";
	}
}
