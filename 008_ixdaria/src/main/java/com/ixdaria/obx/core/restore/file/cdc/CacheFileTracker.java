package com.ixdaria.obx.core.restore.file.cdc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the files that cache and source streams read open, at most capacity at once (the least recently used unreferenced one is closed first), counting the references to each. */
public class CacheFileTracker
{
	private static class Handle
	{
		final RandomAccessFile file;
		int refs;

		Handle(RandomAccessFile file)
		{
			this.file = file;
		}
	}

	private final int capacity;
	private final boolean writable;
	private final LinkedHashMap<String, Handle> handles = new LinkedHashMap<String, Handle>(16, 0.75f, true);
	private boolean closed = false;

	public CacheFileTracker(int capacity, boolean writable)
	{
		this.capacity = Math.max(1, capacity);
		this.writable = writable;
	}

	/** Opens the file (or takes its open handle) and counts one reference; pair with release(path, 1). */
	public synchronized RandomAccessFile open(String path) throws IOException
	{
		if (closed) throw new IOException("[CacheFileTracker] closed");
		Handle h = handles.get(path);
		if (h == null)
		{
			h = new Handle(new RandomAccessFile(path, writable ? "rw" : "r"));
			handles.put(path, h);
		}
		h.refs++;
		evict();
		return h.file;
	}

	/** Drops count references (-1: all) and closes the file once none is left. */
	public synchronized void release(String path, long count)
	{
		Handle h = handles.get(path);
		if (h == null) return;
		h.refs = count < 0 ? 0 : (int) Math.max(0, h.refs - count);
		if (h.refs == 0)
		{
			handles.remove(path);
			close(h);
		}
	}

	/** Closes every file under the directory, whatever its references. */
	public synchronized void releaseAll(String dirPath)
	{
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		for (Iterator<Map.Entry<String, Handle>> it = handles.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<String, Handle> e = it.next();
			if (e.getKey().startsWith(prefix))
			{
				it.remove();
				close(e.getValue());
			}
		}
	}

	public synchronized void close()
	{
		closed = true;
		for (Handle h : handles.values()) close(h);
		handles.clear();
	}

	private void evict()
	{
		for (Iterator<Handle> it = handles.values().iterator(); it.hasNext() && handles.size() > capacity; )
		{
			Handle h = it.next();
			if (h.refs == 0)
			{
				it.remove();
				close(h);
			}
		}
	}

	private static void close(Handle h)
	{
		try
		{
			h.file.close();
		}
		catch (IOException ignore)
		{
		}
	}
}
