package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.ChunkRecord;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.io.Seekable;
import com.ixdaria.afc.util.CloseableIterator;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the whole block index of the file at construction, so any position set by seek() can be
 * mapped to a block without rereading the index.
 */
public class RandomAccessRestoreStream extends RestoreStream implements Seekable
{
	// The chunk records of the file in file order; each carries its file offset and its restore
	// drill state.
	private List<ChunkRecord> entries;

	public RandomAccessRestoreStream(RestoreCacheManager cacheManager, FileRestoreSession fmext, RestoreFile file)
	{
		super(cacheManager, fmext, file, false, true);

		Iterator map = getBlockIterator();
		try
		{
			this.entries = new ArrayList<>();
			while (map.hasNext())
			{
				this.entries.add((ChunkRecord)map.next());
			}
		}
		finally
		{
			// The iterator is closed even if building the list throws. A non-closeable iterator
			// needs nothing.
			if ((map instanceof CloseableIterator))
			{
				((CloseableIterator)map).close();
			}
		}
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
			// Released even if super.close() throws. The list is nulled so that a later getBlock
			// returns null.
			if (this.entries != null)
			{
				this.entries.clear();
				this.entries = null;
			}
		}
	}

	@Override
	public void seek(long position)
	{
		// Only moves the position; there is no bounds check here. A position no block covers makes
		// getBlock return null.
		this.position = position;
	}

	@Override
	protected String getLogPrefix()
	{
		return "RandomAccessRestoreStream";
	}

	@Override
	protected RestoreFileChunkInfo getBlock(long position)
	{
		// The list is null after close().
		if (this.entries == null) return null;

		// The last chunk starting at or before the position; null when no chunk covers it.
		int lo = 0, hi = this.entries.size() - 1, idx = -1;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			if (this.entries.get(mid).getFileOffset() <= position)
			{
				idx = mid;
				lo = mid + 1;
			}
			else
			{
				hi = mid - 1;
			}
		}
		if (idx < 0) return null;
		ChunkRecord e = this.entries.get(idx);
		if (position >= e.getFileOffset() + e.getOriginalLength()) return null;
		return new RestoreFileChunkInfo(e);
	}
}
