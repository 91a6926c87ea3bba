package com.ixdaria.afc.bfs;

import java.io.IOException;

/** The entries (stored chunks) of a BAK file, in offset order. */
public interface BakEntryIterator
{
	boolean hasNext() throws IOException;

	BakEntry nextEntry() throws IOException;

	void close() throws IOException;
}
