package com.ixdaria.obx.core.restore.file.cdc.cache;

/** The handle of the task that fills a new cache of a BAK file. */
public class NewCacheHandle extends CacheHandle
{
	public NewCacheHandle(CacheManager manager, BakFileKey key)
	{
		super(manager, key);
	}

	public CacheEntry openEntry(BakFileInfo chunk)
	{
		return new CacheWriter(manager, chunk);
	}

	public void commit() throws Exception
	{
		manager.finish(key, true, true);
	}

	public void rollback() throws Exception
	{
		manager.finish(key, true, false);
	}
}
