/*
 * Cache handle over a plain RandomAccessFile in rw mode, which CacheFileStore picks for sizes
 * above 4 MB. Seek and transfer share one synchronized block so concurrent calls keep their
 * positions. close() marks the volatile destroyed flag, closes the stream and deletes the file.
 * After that, read and write throw CacheFileException.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessCacheFile extends BaseCacheHandle
{
	private File file;

	private RandomAccessFile randomAccessFile;

	private volatile boolean destroyed = false;

	protected RandomAccessCacheFile(File file) throws FileNotFoundException
	{
		this.file = file;
		this.randomAccessFile = new RandomAccessFile(file, "rw");
	}

	@Override
	public void close() throws IOException
	{
		if (destroyed)
		{
			return;
		}

		destroyed = true;

		synchronized (this)
		{
			randomAccessFile.close();
			FileUtil.delete(file);
		}
	}

	@Override
	public int read(long offset, byte[] buf, int pos, int len) throws IOException
	{
		int n = 0;
		synchronized (this)
		{
			if (destroyed)
			{
				throw new CacheFileException("Cache file already destroy");
			}
			randomAccessFile.seek(offset);
			// May return fewer than len bytes, or -1 at end of file; CacheStore.read loops over
			// short reads.
			n = randomAccessFile.read(buf, pos, len);
		}

		return n;
	}

	@Override
	public void write(long offset, byte[] buf, int len) throws IOException
	{
		synchronized (this)
		{
			if (destroyed)
			{
				throw new CacheFileException("Cache file already destroy");
			}
			randomAccessFile.seek(offset);
			randomAccessFile.write(buf, 0, len);
		}
	}
}
