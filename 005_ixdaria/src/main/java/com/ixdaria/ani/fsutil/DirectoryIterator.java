/*
 * Wraps a FolderIterator over a folder's entry names and gives each name back as a ChildFile under
 * that folder.
 */
package com.ixdaria.ani.fsutil;

import java.io.File;

/** Walks the entries of a folder as ChildFiles; see FolderIterator. */
public class DirectoryIterator
{
	private final File folder;
	private final FolderIterator names;

	private DirectoryIterator(String path)
	{
		folder = new File(path);
		names = FolderIterator.open(path);
	}

	public static DirectoryIterator open(String path)
	{
		return new DirectoryIterator(path);
	}

	public boolean hasNext()
	{
		return names.hasNext();
	}

	public Object next()
	{
		return new ChildFile(folder, (String) names.next());
	}

	/**
	 * Call this once the walk ends, to release the folder listing.
	 */
	public void close()
	{
		names.close();
	}
}
