package com.ixdaria.ani.util;

/**
 * A path of a backup source and whether it is a folder, as the backup set's selection keys it.
 */
public abstract class FileItem
{
	public abstract String getPath();

	public abstract boolean isDir();

	@Override
	public String toString()
	{
		return getPath();
	}
}
