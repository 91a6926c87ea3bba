/*
 * Tags a NasEntry as a folder; it adds no state.
 */
package com.ixdaria.ani.fsutil;

/** A folder. */
public class NasDirectoryEntry extends NasEntry
{
	public NasDirectoryEntry(String name, String path, String displayName)
	{
		super(name, path, displayName);
	}
}
