package com.ixdaria.afc.event;

/** Counts of what has been copied to the local destination so far: files, folders, links and bytes. */
public class LocalCopiedInfo
{
	public long count = 0;
	public long dirCount = 0;
	public long linkCount = 0;
	public long size = 0;
}
