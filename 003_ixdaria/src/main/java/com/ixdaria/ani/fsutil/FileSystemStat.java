package com.ixdaria.ani.fsutil;

import java.io.File;

/** Space of the file system that holds a path, from the JVM. */
public class FileSystemStat
{
	private static final FileSystemStat instance = new FileSystemStat();

	public static FileSystemStat getInstance()
	{
		return instance;
	}

	/** Total bytes of the file system of the path; 0 when unknown. */
	public long getTotalSpace(String path) throws java.io.IOException
	{
		return new File(path).getTotalSpace();
	}

	/** Bytes this process may still use on the file system of the path; 0 when unknown. */
	public long getFreeSpace(String path) throws java.io.IOException
	{
		return new File(path).getUsableSpace();
	}
}
