package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.FileOutputStream;
import java.io.IOException;

/** Captures the data of a chunk read from the source into a cache file. */
public class CacheWriter extends CacheEntry
{
	public CacheWriter(CacheManager manager, BakFileInfo chunk)
	{
		super(manager, chunk);
	}

	/** A chunk read without error is written to a new cache file. */
	@Override
	public CacheManager.Changes getChanges(DataBuffer buffer) throws IOException
	{
		if (!cached || !buffer.isLoaded() || buffer.hasError())
			return null;
		String path = manager.nextCacheFilePath();
		try (FileOutputStream out = new FileOutputStream(path))
		{
			out.write(buffer.getData(), buffer.getStart(), buffer.getLength());
		}
		return new CacheManager.Changes(new ChunkInfo(chunk.getBakPath(), chunk.getChunkId(), path, buffer.getLength()));
	}
}
