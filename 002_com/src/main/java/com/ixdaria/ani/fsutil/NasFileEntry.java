/*
 * The entry NasFileSystem makes for anything that is neither a symbolic link nor a directory.
 */
package com.ixdaria.ani.fsutil;

/** A file. */
public class NasFileEntry extends NasEntry
{
	public NasFileEntry(String name, String path, String displayName)
	{
		super(name, path, displayName);
	}
}
