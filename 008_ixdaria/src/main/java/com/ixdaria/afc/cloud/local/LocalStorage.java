package com.ixdaria.afc.cloud.local;

import com.ixdaria.afc.cloud.CloudStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The storage of a destination that is a folder of this computer.
 */
public class LocalStorage extends CloudStorage
{
	private final File topDir;

	public LocalStorage(File topDir)
	{
		this.topDir = topDir;
	}

	/** The path of a file in the given folder (relative to the top folder; may be empty). */
	public String getFullPath(String dir, String name)
	{
		File d = dir == null || dir.isEmpty() ? topDir : new File(topDir, dir);
		return new File(d, name).getPath();
	}

	@Override
	public String getLocalPath(String dir, String name)
	{
		return getFullPath(dir, name);
	}

	@Override
	public InputStream getInputStream(String name) throws IOException
	{
		return new FileInputStream(getFullPath("", name));
	}
}
