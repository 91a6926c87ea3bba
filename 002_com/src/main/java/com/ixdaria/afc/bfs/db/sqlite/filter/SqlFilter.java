package com.ixdaria.afc.bfs.db.sqlite.filter;

import com.ixdaria.afc.bfs.FileEntry;

/**
 * A condition on the entries of a backup index.
 */
public interface SqlFilter
{
	public boolean accept(FileEntry entry);
}
