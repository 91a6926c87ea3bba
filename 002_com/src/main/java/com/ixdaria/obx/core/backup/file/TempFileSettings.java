package com.ixdaria.obx.core.backup.file;

/**
 * Limits of the temporary files a backup worker writes: the largest item it takes (bytes).
 */
public class TempFileSettings
{
	private long maxSize = Long.MAX_VALUE;

	public long getMaxSize()
	{
		return maxSize;
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}
}
