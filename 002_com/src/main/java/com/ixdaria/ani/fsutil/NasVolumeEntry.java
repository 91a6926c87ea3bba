package com.ixdaria.ani.fsutil;

/** A volume (a folder under the root). */
public class NasVolumeEntry extends NasEntry
{
	public NasVolumeEntry(String name, String path, String displayName)
	{
		super(name, path, displayName);
	}
}
