package com.ixdaria.obx.core.backup.file;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the items and bytes a backup job has stored, and the items that failed.
 */
public class ProgressTracker
{
	private final AtomicLong itemCount = new AtomicLong();
	private final AtomicLong byteCount = new AtomicLong();
	private final AtomicLong errorCount = new AtomicLong();

	public void addItem(long size)
	{
		itemCount.incrementAndGet();
		byteCount.addAndGet(size);
	}

	public void addError()
	{
		errorCount.incrementAndGet();
	}

	public long getItemCount()
	{
		return itemCount.get();
	}

	public long getByteCount()
	{
		return byteCount.get();
	}

	public long getErrorCount()
	{
		return errorCount.get();
	}
}
