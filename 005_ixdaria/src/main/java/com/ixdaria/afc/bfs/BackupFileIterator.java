package com.ixdaria.afc.bfs;

import java.util.Iterator;

/**
 * The entries of a backup catalogue listing, one at a time.
 */
public class BackupFileIterator
{
	private final Iterator<? extends BackupFile> files;

	public BackupFileIterator(Iterator<? extends BackupFile> files)
	{
		this.files = files;
	}

	public boolean hasNext()
	{
		return files.hasNext();
	}

	public BackupFile nextFile()
	{
		return files.next();
	}
}
