/*
 * Walks a list of cached chunks that was read in full beforehand; close does nothing, since no
 * database resource stays open.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.util.Iterator;
import java.util.List;

/** The cached chunks a query found. */
public class ChunkIterator
{
	private final Iterator<ChunkInfo> it;

	public ChunkIterator(List<ChunkInfo> chunks)
	{
		this.it = chunks.iterator();
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public ChunkInfo next()
	{
		return it.next();
	}

	public void close()
	{
	}
}
