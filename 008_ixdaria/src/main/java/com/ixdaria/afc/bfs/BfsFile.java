package com.ixdaria.afc.bfs;

import java.util.Iterator;
import java.util.List;

/** A BAK file of the backup file system, read as its list of entries. */
public class BfsFile implements BakEntryIterator
{
	private final String path;
	private final List<BakEntry> entries;
	private final Iterator<BakEntry> it;

	public BfsFile(String path, List<BakEntry> entries)
	{
		this.path = path;
		this.entries = entries;
		this.it = entries.iterator();
	}

	public String getPath()
	{
		return path;
	}

	public List<BakEntry> getEntries()
	{
		return entries;
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public BakEntry nextEntry()
	{
		return it.next();
	}

	public void close()
	{
	}
}
