/*
 * The entry NasFileSystem makes for every symbolic link, even one that points at a folder, because
 * the link test comes first.
 */
package com.ixdaria.ani.fsutil;

/** A symbolic link. */
public class NasLinkEntry extends NasEntry
{
	public NasLinkEntry(String name, String path, String displayName)
	{
		super(name, path, displayName);
	}
}
