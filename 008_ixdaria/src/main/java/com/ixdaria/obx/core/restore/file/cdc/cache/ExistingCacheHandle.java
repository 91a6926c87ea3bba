package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.sql.SQLException;

/** The handle of a task that reads a BAK file another task caches (or has cached). */
public class ExistingCacheHandle extends CacheHandle
{
	public ExistingCacheHandle(CacheManager manager, BakFileKey key)
	{
		super(manager, key);
	}

	public CacheState getCacheState() throws SQLException
	{
		return manager.getCacheState(key);
	}

	/** A chunk found in the cache is read from it; any other is read from the source. */
	public CacheEntry openEntry(BakFileInfo chunk) throws SQLException
	{
		ChunkInfo info = manager.findChunk(chunk.getBakPath(), chunk.getChunkId());
		return info == null ? null : new CacheReader(manager, chunk, info);
	}

	public void commit() throws Exception
	{
		manager.finish(key, false, true);
	}

	public void rollback() throws Exception
	{
		manager.finish(key, false, false);
	}
}
