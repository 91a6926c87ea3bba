package com.ixdaria.afc.event;

/** Progress of one step over a file (e.g. delta generation): title, path, percentage and totals. */
public class SummaryEvent
{
	public String title = "";
	public String path = "";
	public int percent = 0;
	public long fileCount = 0;
	public long fileSize = 0;
	public long totalSize = 0;

	public long getFileCount()
	{
		return fileCount;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public String toString()
	{
		return title + " " + path + " " + percent + "%";
	}
}
