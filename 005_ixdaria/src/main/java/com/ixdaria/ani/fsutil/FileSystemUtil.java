package com.ixdaria.ani.fsutil;

import java.io.File;
import java.io.IOException;

/**
 * Sizes of the file system that holds a path.
 */
public class FileSystemUtil
{
	private static final FileSystemUtil INSTANCE = new FileSystemUtil();

	public static FileSystemUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Bytes free for this user on the volume of path.
	 */
	public long getFreeSpace(String path) throws IOException
	{
		return volume(path).getUsableSpace();
	}

	public long getTotalSpace(String path) throws IOException
	{
		return volume(path).getTotalSpace();
	}

	private static File volume(String path) throws IOException
	{
		File f = new File(path);
		if (!f.exists())
			throw new IOException("[FileSystemUtil] Path not found: " + path);
		return f;
	}
}
