/*
 * Fills a chunk's buffer from the cache file recorded for it, unless the buffer is already loaded;
 * the file comes from the manager's tracker and is released after the read.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads a cached chunk back instead of reading it from the source. */
public class CacheReader extends CacheEntry
{
	private final ChunkInfo info;

	public CacheReader(CacheManager manager, BakFileInfo chunk, ChunkInfo info)
	{
		super(manager, chunk);
		this.info = info;
	}

	public void read(DataBuffer buffer) throws IOException
	{
		if (buffer.isLoaded())
			return;
		// A size other than the buffer's length fails rather than filling part of the buffer.
		if (info.getSize() != buffer.getLength())
			throw new IOException("Cached chunk " + info + " does not fit a buffer of " + buffer.getLength() + " bytes");
		RandomAccessFile f = manager.fileTracker.open(info.getCachePath());
		try
		{
			// Seek and read stay under the file's lock so that no other user of the same tracked
			// handle moves its position between them.
			synchronized (f)
			{
				f.seek(0);
				f.readFully(buffer.getData(), buffer.getStart(), info.getSize());
			}
		}
		finally
		{
			manager.fileTracker.release(info.getCachePath(), 1);
		}
		buffer.markFilled();
	}
}
