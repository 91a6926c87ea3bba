package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.db.tmp.TemporaryStore;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheManager;

/** What a CDC file-set restore runs with: the owning restore session (the job), its temporary table store, the optional BAK-file cache and the tracker of open source files. */
public class RestoreContext
{
	public final FileRestoreSession owner;
	public final TemporaryStore tempTableDb;
	/** Null when no BAK file is cached. */
	public final CacheManager cachePool;
	/** Handed to the sources; null reads every file directly. */
	public final CacheFileTracker sourceOptions;

	public RestoreContext(FileRestoreSession owner, TemporaryStore tempTableDb, CacheManager cachePool, CacheFileTracker sourceOptions)
	{
		this.owner = owner;
		this.tempTableDb = tempTableDb;
		this.cachePool = cachePool;
		this.sourceOptions = sourceOptions;
	}

	public FileRestoreSession getOwner()
	{
		return owner;
	}

	public FileRestoreSession getJob()
	{
		return owner;
	}
}
