/*
 * Restore stream that ignores the requested position and hands out chunks in the order of
 * getBlockIterator. Each ChunkEntry is wrapped in a RestoreFileChunkInfo, and null is returned
 * once the iterator is exhausted or dropped. close() runs the superclass close first. Even if that
 * throws, it closes the iterator when it is a CloseableIterator and drops it, so later getBlock
 * calls return null.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.ChunkEntry;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.CloseableIterator;
import com.ixdaria.obx.core.restore.file.RestoreFileSourceSet;

import java.util.Iterator;

public class SequentialRestoreStream extends RestoreStream
{
	private Iterator<? extends ChunkEntry> chunkIterator;

	public SequentialRestoreStream(RestoreCacheManager cacheManager, RestoreFileSourceSet src, RestoreFile file, boolean dataCheck, boolean holeFill)
	{
		super(cacheManager, src, file, dataCheck, holeFill);

		this.chunkIterator = getBlockIterator();
	}

	@Override
	public void close()
	{
		try
		{
			super.close();
		}
		finally
		{
			if (this.chunkIterator != null)
			{
				if (this.chunkIterator instanceof CloseableIterator)
				{
					((CloseableIterator) this.chunkIterator).close();
				}

				this.chunkIterator = null;
			}
		}
	}

	@Override
	protected String getLogPrefix()
	{
		return "SequentialAccessRestoreStream";
	}

	@Override
	protected RestoreFileChunkInfo getBlock(long position)
	{
		if (chunkIterator != null && chunkIterator.hasNext())
		{
			ChunkEntry chunk = chunkIterator.next();
			return new RestoreFileChunkInfo(chunk);
		}

		return null;
	}
}
