/*
 * Wraps an iterator over BackupFile entries and yields only those still in the index and, when a
 * filter is given, accepted by it. hasNext reads ahead into a one-entry cache that next hands out
 * after stamping the entry with the session's index directory, file system and canonical path. A
 * failure in the wrapped iterator marks the session corrupted, and later hasNext and next calls on
 * any iterator of that session then throw.
 */
package com.ixdaria.obc;

import java.util.Iterator;

public class BackupFileIterator implements Iterator
{
	private Iterator iterator;
	/**
	 * Look-ahead entry, filled by hasNext and cleared by next.
	 */
	private BackupFile cachedNext = null;
	private BackupFile lastReturned = null;
	private BackupSession bfs;
	private PathMatchFilter filter;
	private boolean closed = false;

	public BackupFileIterator(Iterator oItr, BackupSession b, PathMatchFilter ff)
	{
		iterator = oItr;
		bfs = b;
		filter = ff;
	}

	public boolean hasNext()
	{
		// Fails at once after any iterator has marked the session corrupted.
		if ((bfs != null) && bfs.isIndexCorrupted())
		{
			throw new RuntimeException("[BackupFileIterator.hasNext]" + bfs.toString() + " is invalid");
		}
		if (cachedNext != null)
		{
			return true;
		}
		do
		{
			BackupFile bf;
			try
			{
				if (iterator.hasNext() == false)
				{
					return false;
				}

				bf = (BackupFile) iterator.next();
			}
			catch (Throwable ex)
			{
				// Marking the session makes other iterators over it fail on their next call too.
				if (bfs != null)
				{
					bfs.markCorrupted("[BackupFileIterator.hasNext]");
				}
				String sMessage = "[BackupFileIterator.hasNext] Throwable=" + ex.getMessage() + ". " + this.toString();
				throw new RuntimeException(sMessage, ex);
			}
			// Entries no longer in the index are skipped without consulting the filter.
			if (bf.isInIndex() == false)
			{
				continue;
			}
			if (filter == null || filter.accepts(bf))
			{
				cachedNext = bf;
				return true;
			}
		} while (closed == false);

		return false;
	}

	public Object next()
	{
		if ((bfs != null) && bfs.isIndexCorrupted())
		{
			throw new RuntimeException("[BackupFileIterator.next]" + bfs.toString() + " is invalid");
		}
		// Returns null instead of throwing when nothing is left.
		if (hasNext())
		{
			lastReturned = cachedNext;
			cachedNext = null;
			if (bfs != null)
			{
				// Only entries from a session get its index directory and file system, while the
				// canonical path is always set from the full path.
				lastReturned.setBSetPath(bfs.getIndexDir().getPath());
				lastReturned.setLFS(bfs.getFileSystem());
			}
			lastReturned.setCanonicalPath(lastReturned.getFullPath());
			return lastReturned;
		}
		return null;
	}

	public void remove()
	{
		iterator.remove();
	}

	@Override
	public String toString()
	{
		BackupFile bf1 = cachedNext;
		BackupFile bf2 = lastReturned;
		boolean bClose = closed;
		BackupSession b = bfs;
		Iterator itr = iterator;
		PathMatchFilter ff = filter;

		return "[BackupFileIterator.toString] bfCachedNext=" + bf1 + " bfLastReturn=" + (bf2 == null ? "null" : bf2.toString()) + " bClose=" + bClose + " bfs=" + (b == null ? "null" : b.toString()) + " itr=" + (itr == null ? "null" : itr.toString()) + " ff=" + (ff == null ? "null" : ff.toString());
	}
}
