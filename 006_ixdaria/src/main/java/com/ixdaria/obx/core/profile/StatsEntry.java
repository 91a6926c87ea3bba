package com.ixdaria.obx.core.profile;

/**
 * The counts of a backup or restore run: items done, their bytes, items skipped and failed.
 */
public class StatsEntry
{
	private long items;
	private long bytes;
	private long skipped;
	private long failed;

	public synchronized void addItem(long size)
	{
		items++;
		bytes += size;
	}

	public synchronized void addSkipped()
	{
		skipped++;
	}

	public synchronized void addFailed()
	{
		failed++;
	}

	public synchronized long getItems()
	{
		return items;
	}

	public synchronized long getBytes()
	{
		return bytes;
	}

	public synchronized long getSkipped()
	{
		return skipped;
	}

	public synchronized long getFailed()
	{
		return failed;
	}
}
