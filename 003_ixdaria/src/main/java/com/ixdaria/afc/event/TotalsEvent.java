package com.ixdaria.afc.event;

/** Files and bytes done so far against the totals. */
public class TotalsEvent
{
	public long fileCount = 0;
	public long fileSize = 0;
	public long totalCount = 0;
	public long totalSize = 0;

	public long getFileCount()
	{
		return fileCount;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public long getTotalCount()
	{
		return totalCount;
	}

	public long getTotalSize()
	{
		return totalSize;
	}
}
