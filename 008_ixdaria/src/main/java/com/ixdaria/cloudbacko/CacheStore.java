/*
 * Stores handles in a TreeMap guarded by a read-write lock. The lock covers only map lookups,
 * inserts and closeAll; a handle's own read or write runs after the lock is released. read()
 * throws RestoreCacheException for an id that was never written. write() creates the missing
 * handle through the subclass's createHandle. closeAll() closes each handle, printing failures
 * without rethrowing, then empties the map. validGroupSize and cacheKey are static helpers.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.NumberUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps the cache handles of the restore, one per file id. A handle is created on the first write to its file id.
 */
public abstract class CacheStore<C extends CacheHandle>
{
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private final Lock readLock = lock.readLock();

	private final Lock writeLock = lock.writeLock();
	
	protected final Map<Integer, C> handles = new TreeMap<Integer, C>();

	protected CacheStore()
	{
	}

	public void closeAll()
	{
		writeLock.lock();

		try
		{
			for (CacheHandle file : handles.values())
			{
				try
				{
					file.close();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}

			handles.clear();
		}
		finally
		{
			writeLock.unlock();
		}
	}

	public int read(final int fid, long fox, byte[] buf, int pos, int len) throws RestoreCacheException, IOException
	{
		C file = null;

		readLock.lock();

		try
		{
			file = handles.get(fid);
		}
		finally
		{
			readLock.unlock();
		}

		if (file == null)
		{
			throw new RestoreCacheException("Failed to get the handle");
		}
		else
		{
			int i = 0;
			int n = 0;

			// Keeps reading until len bytes are filled. A read of 0 or -1 stops the loop, so the
			// count can be short: 100 requested with 60 left returns 60.
			while (i < len)
			{
				n = file.read(fox + i, buf, pos + i, len - i);

				if (n <= 0)
				{
					break;
				}

				i += n;
			}

			return i;
		}
	}

	public void write(int fid, long fox, byte[] buf) throws IOException
	{
		C file = null;

		writeLock.lock();

		try
		{
			if (null == (file = handles.get(fid)))
			{
				file = createHandle(fid, cacheKey(fid));
				handles.put(fid, file);
			}
		}
		finally
		{
			writeLock.unlock();
		}

		file.write(fox, buf, cacheKey(fid));
	}

	protected abstract C createHandle(int fid, int fsz) throws FileNotFoundException;
	
	/**
	 * Rounds the group size up to 64 KB, or to 3 * 2^(n - 2) or 2^n, whichever is the smallest that fits.
	 */
	public static int validGroupSize(int groupSize) throws RestoreCacheException
	{
		if (groupSize <= 0 || groupSize > 33554432) // 2^25
		{
			throw new RestoreCacheException("Invalid cache group size: " + groupSize);
		}
		else if (groupSize <= 65536) // 2^16
		{
			return 65536;
		}
		else
		{
			// When upperSize is 131072, lowerSize is 131072 - 32768 = 98304, so 90000 returns
			// 98304 and 100000 returns 131072.
			final int upperSize = 1 << NumberUtil.log2(groupSize, true);
			final int lowerSize = upperSize - (upperSize >> 2);
			
			return groupSize <= lowerSize ? lowerSize : upperSize;
		}
	}
	
	public static int cacheKey(int fid)
	{
		return fid;
	}
}
