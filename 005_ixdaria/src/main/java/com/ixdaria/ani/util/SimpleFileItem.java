package com.ixdaria.ani.util;

/**
 * A FileItem of a path and its folder flag.
 */
public class SimpleFileItem extends FileItem
{
	private final String path;

	private final boolean dir;

	public SimpleFileItem(String path, boolean dir)
	{
		this.path = path;
		this.dir = dir;
	}

	@Override
	public String getPath()
	{
		return path;
	}

	@Override
	public boolean isDir()
	{
		return dir;
	}
}
