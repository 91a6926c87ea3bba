package com.ixdaria.afc.util;

import java.io.File;

/** One archive folder found by ArchiveHelper.listArchives. */
public class ArchiveEntry
{
	private final File dir;

	public ArchiveEntry(File dir)
	{
		this.dir = dir;
	}

	public File getDir()
	{
		return dir;
	}
}
