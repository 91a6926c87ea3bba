package com.ixdaria.afc.bfs;

import java.util.Iterator;

/** The file chunks that refer to one BAK entry. */
public class FileChunkIterator
{
	private final Iterator<FileChunk> it;

	public FileChunkIterator(Iterator<FileChunk> it)
	{
		this.it = it;
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public FileChunk nextChunk()
	{
		return it.next();
	}

	public void close()
	{
	}
}
