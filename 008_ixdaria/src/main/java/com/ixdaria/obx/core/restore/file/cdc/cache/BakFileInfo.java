package com.ixdaria.obx.core.restore.file.cdc.cache;

/**
 * The cache row of a BAK file: whether it is kept for the whole restore, its data size, its
 * state (-1 caching, 0 ready, -3 evicted), how many tasks use it and how much of it is cached.
 * Built from an entry name and chunk ID, it names one chunk of that BAK file.
 */
public class BakFileInfo
{
	public static final int CACHING = -1;
	public static final int READY = 0;
	public static final int EVICTED = -3;

	private final String bakPath;
	private final boolean persist;
	private final long dataSize;
	private final int cacheUseStatus;
	private final int refCount;
	private final long cachedSize;
	private final long chunkId;

	public BakFileInfo(String bakPath, boolean persist, long dataSize, int cacheUseStatus, int refCount, long cachedSize)
	{
		this.bakPath = bakPath;
		this.persist = persist;
		this.dataSize = dataSize;
		this.cacheUseStatus = cacheUseStatus;
		this.refCount = refCount;
		this.cachedSize = cachedSize;
		this.chunkId = -1;
	}

	public BakFileInfo(String bakPath, int chunkId)
	{
		this.bakPath = bakPath;
		this.persist = false;
		this.dataSize = 0;
		this.cacheUseStatus = CACHING;
		this.refCount = 0;
		this.cachedSize = 0;
		this.chunkId = chunkId;
	}

	public BakFileKey getKey()
	{
		return new BakFileKey(bakPath);
	}

	public String getBakPath()
	{
		return bakPath;
	}

	public long getChunkId()
	{
		return chunkId;
	}

	public boolean isPersist()
	{
		return persist;
	}

	public long getDataSize()
	{
		return dataSize;
	}

	public int getCacheUseStatus()
	{
		return cacheUseStatus;
	}

	public int getRefCount()
	{
		return refCount;
	}

	public long getCachedSize()
	{
		return cachedSize;
	}

	public boolean isEvicted()
	{
		return cacheUseStatus == EVICTED;
	}

	@Override
	public String toString()
	{
		return "[BakFileInfo] " + bakPath + " status=" + cacheUseStatus + " ref=" + refCount + " cached=" + cachedSize;
	}
}
