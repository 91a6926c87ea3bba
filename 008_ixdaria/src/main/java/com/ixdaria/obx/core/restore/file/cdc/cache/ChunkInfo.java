package com.ixdaria.obx.core.restore.file.cdc.cache;

/** A cached chunk: the BAK file and chunk it comes from, and the cache file that holds its data. */
public class ChunkInfo
{
	private final String bakPath;
	private final long chunkId;
	private final String cachePath;
	private final int size;

	public ChunkInfo(String bakPath, long chunkId, String cachePath, int size)
	{
		this.bakPath = bakPath;
		this.chunkId = chunkId;
		this.cachePath = cachePath;
		this.size = size;
	}

	public String getBakPath()
	{
		return bakPath;
	}

	public long getChunkId()
	{
		return chunkId;
	}

	public String getCachePath()
	{
		return cachePath;
	}

	public int getSize()
	{
		return size;
	}

	@Override
	public String toString()
	{
		return "[ChunkInfo] " + bakPath + "#" + chunkId + " -> " + cachePath + " (" + size + ")";
	}
}
