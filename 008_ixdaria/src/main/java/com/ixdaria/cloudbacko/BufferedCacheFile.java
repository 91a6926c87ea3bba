/*
 * Cache handle over a buffered random-access file opened read-write. Each read and write seeks and
 * transfers inside one synchronized block, so concurrent callers cannot disturb each other's file
 * position. close() sets the volatile destroyed flag first, so a repeated close returns at once,
 * then closes and deletes the file. Reads and writes that come later throw CacheFileException.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.io.BufferedRandomAccessFile;
import com.ixdaria.afc.util.FileUtil;

import java.io.File;

public class BufferedCacheFile extends BaseCacheHandle
{
	private BufferedRandomAccessFile file;
	
	private volatile boolean destroyed = false;

	protected BufferedCacheFile(File file, int bufferSize, int blockSize)
	{
		this.file = new BufferedRandomAccessFile(file, "rw", bufferSize, -1, blockSize, 0) {
			@Override
			protected int getOpenMode()
			{
				return 1;
			}
		};
	}
	
	@Override
	public void close()
	{
		if (destroyed)
		{
			return;
		}
		
		destroyed = true;
		    
		synchronized (this)
	    {
	        file.close();
	        FileUtil.delete(file.getFile());
	    }
	}
	
	@Override
	public int read(long offset, byte[] buf, int pos, int len) throws CacheFileException
	{
		int n = 0;
		synchronized (this)
	    {
	        if (destroyed)
	        {
	            throw new CacheFileException("Cache file already destroy");
	        }
	        file.seek(offset);
	        // May deliver fewer than len bytes; CacheStore.read loops until len is reached or a
	        // read returns nothing.
	        n = file.read(buf, pos, len);
	    }
		
		return n;
	}
	
	@Override
	public void write(long offset, byte[] buf, int len) throws CacheFileException
	{
		synchronized (this)
	    {
	        if (destroyed)
	        {
	            throw new CacheFileException("Cache file already destroy");
	        }
	        file.seek(offset);
	        file.write(buf, 0, len);
	    }
	}
}
