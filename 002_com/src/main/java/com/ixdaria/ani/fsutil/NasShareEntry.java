package com.ixdaria.ani.fsutil;

/** A shared folder of a volume. */
public class NasShareEntry extends NasEntry
{
	public NasShareEntry(String name, String path, String displayName)
	{
		super(name, path, displayName);
	}
}
