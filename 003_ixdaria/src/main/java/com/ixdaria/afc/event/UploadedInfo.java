package com.ixdaria.afc.event;

/** Counts of what has been uploaded so far: files, folders, links and bytes. */
public class UploadedInfo
{
	public long count = 0;
	public long dirCount = 0;
	public long linkCount = 0;
	public long size = 0;
}
