/*
 * Describes one entry by its name, path and display name; its type and size are read from the disk
 * on each call and are not cached.
 */
package com.ixdaria.ani.fsutil;

import java.io.File;
import java.nio.file.Files;

/** One entry of the NAS file view: its name, path and the name shown for it. */
public class NasEntry
{
	private final String name;
	private final String path;
	private final String displayName;

	public NasEntry(String name, String path, String displayName)
	{
		this.name = name;
		this.path = path;
		this.displayName = displayName;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public long getSize()
	{
		// Folders, links and missing paths report 0.
		return isFile() ? new File(path).length() : 0L;
	}

	public boolean isLink()
	{
		return Files.isSymbolicLink(new File(path).toPath());
	}

	public boolean isDirectory()
	{
		// A symbolic link counts as neither folder nor file, even when its target is one.
		return !isLink() && new File(path).isDirectory();
	}

	public boolean isFile()
	{
		return !isLink() && new File(path).isFile();
	}
}
