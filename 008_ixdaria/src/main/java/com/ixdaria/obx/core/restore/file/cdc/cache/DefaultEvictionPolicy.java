package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.io.File;

/**
 * Keeps the cache under a size limit and leaves a minimum of free disk space. A file kept for the
 * whole restore (persist) only needs the free space.
 */
public class DefaultEvictionPolicy implements EvictionPolicy
{
	private final long maxSize;
	private final long minFreeSpace;

	public DefaultEvictionPolicy()
	{
		this(Long.getLong("CacheManager.maxSize", 1L << 30), Long.getLong("CacheManager.minFreeSpace", 256L << 20));
	}

	public DefaultEvictionPolicy(long maxSize, long minFreeSpace)
	{
		this.maxSize = maxSize;
		this.minFreeSpace = minFreeSpace;
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isOverLimit(File cacheDir, long usedSize)
	{
		return usedSize > maxSize || cacheDir.getUsableSpace() < minFreeSpace;
	}

	public boolean canAllocate(File cacheDir, long usedSize, boolean persist)
	{
		return cacheDir.getUsableSpace() >= minFreeSpace && (persist || usedSize < maxSize);
	}
}
