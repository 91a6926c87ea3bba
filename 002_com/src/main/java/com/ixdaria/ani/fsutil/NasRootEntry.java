package com.ixdaria.ani.fsutil;

/** The top of the NAS view. */
public class NasRootEntry extends NasEntry
{
	public NasRootEntry(String name, String path, String displayName)
	{
		super(name, path, displayName);
	}
}
