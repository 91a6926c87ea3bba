package com.ixdaria.obx.core.restore.file.cdc.cache;

/** A task's use of one cached BAK file; commit or roll back once when the task ends. */
public abstract class CacheHandle
{
	protected final CacheManager manager;
	protected final BakFileKey key;

	protected CacheHandle(CacheManager manager, BakFileKey key)
	{
		this.manager = manager;
		this.key = key;
	}

	/** The cache side of one chunk of the BAK file; null when the cache has nothing to do with it. */
	public abstract CacheEntry openEntry(BakFileInfo chunk) throws java.sql.SQLException;

	public void applyChanges(CacheManager.Changes changes, int length) throws Exception
	{
		if (changes != null)
			manager.apply(key, changes);
	}

	public abstract void commit() throws Exception;

	public abstract void rollback() throws Exception;
}
