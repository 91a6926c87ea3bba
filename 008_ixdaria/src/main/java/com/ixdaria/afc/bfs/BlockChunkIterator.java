package com.ixdaria.afc.bfs;

import java.util.List;

/**
 * The chunks of a file in file order. The block task of the current chunk continues from the
 * position set by setCurrent.
 */
public class BlockChunkIterator
{
	private final List<BlockChunk> chunks;
	private int next = 0;

	public BlockChunkIterator(List<BlockChunk> chunks)
	{
		this.chunks = chunks;
	}

	public boolean hasNext()
	{
		return next < chunks.size();
	}

	public BlockChunk nextChunk()
	{
		return chunks.get(next++);
	}

	/** Positions the iterator just after the given chunk. */
	public void setCurrent(BlockChunk chunk)
	{
		int i = chunks.indexOf(chunk);
		if (i >= 0)
			next = i + 1;
	}

	public void close()
	{
	}
}
