package com.ixdaria.ani.util;

/** What the continuous backup reads of a changed file; see NativeFile. */
public class FileInfo extends NativeFile
{
	public FileInfo(String path)
	{
		super(path);
	}
}
