package com.ixdaria.ani.util;

/**
 * A path of the local file system as a backup source names it.
 */
public class FilePath
{
	private final String path;

	public FilePath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public String toString()
	{
		return path;
	}
}
