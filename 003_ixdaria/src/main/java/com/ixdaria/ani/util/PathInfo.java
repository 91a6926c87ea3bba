package com.ixdaria.ani.util;

/** A path with its canonical form; see LinkAwareFile. */
public class PathInfo extends LinkAwareFile
{
	public PathInfo(String path)
	{
		super(path);
	}
}
