package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.afc.bfs.BaseFile;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.IOException;

/** The cache side of one BAK entry (chunk) while a task restores it. */
public abstract class CacheEntry
{
	protected final CacheManager manager;
	protected final BakFileInfo chunk;
	protected boolean cached = false;
	protected boolean written = false;

	protected CacheEntry(CacheManager manager, BakFileInfo chunk)
	{
		this.manager = manager;
		this.chunk = chunk;
	}

	/** Whether the cache holds (or is to hold) this chunk for the given file. */
	public boolean contains(BaseFile file)
	{
		return true;
	}

	public void markCached()
	{
		cached = true;
	}

	public void markWritten()
	{
		written = true;
	}

	/** What the cache must record after the chunk went through the buffer; null for nothing. */
	public CacheManager.Changes getChanges(DataBuffer buffer) throws IOException
	{
		return null;
	}
}
