package com.ixdaria.ani.fsutil;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Walks the names of a folder's entries one by one, without reading the whole listing into
 * memory. A folder that cannot be read gives no entries. close releases the folder handle.
 */
public class FolderIterator implements Iterator
{
	private final DirectoryStream<Path> stream;
	private final Iterator<Path> it;

	private FolderIterator(String path)
	{
		DirectoryStream<Path> s = null;
		try
		{
			s = Files.newDirectoryStream(Paths.get(path));
		}
		catch (IOException | RuntimeException e)
		{
			s = null;
		}
		stream = s;
		it = s == null ? java.util.Collections.<Path>emptyIterator() : s.iterator();
	}

	public static FolderIterator create(String path)
	{
		return new FolderIterator(path);
	}

	public static FolderIterator open(String path)
	{
		return new FolderIterator(path);
	}

	/** The option (the client's folder listing option) does not change a Java listing. */
	public static FolderIterator open(String path, Object option)
	{
		return new FolderIterator(path);
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	/** The name (not the path) of the next entry. */
	public Object next()
	{
		return it.next().getFileName().toString();
	}

	public void close()
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				// already released
			}
		}
	}
}
