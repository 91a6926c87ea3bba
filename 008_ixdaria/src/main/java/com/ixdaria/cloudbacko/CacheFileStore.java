/*
 * File-backed cache store that keeps one file named id + ".cf" per handle in cacheDir. The
 * constructor deletes leftover .cf files or creates the directory. createCacheFile picks a plain
 * random access file above 4 MB and a buffered file sized from log2 of the size otherwise.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.NumberUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class CacheFileStore extends CacheStore
{
	private File cacheDir;

	public CacheFileStore(File cacheDir)
	{
		this.cacheDir = cacheDir;

		if (FileUtil.exists(cacheDir))
		{
			File[] files = cacheDir.listFiles();

			if (files != null)
			{
				for (File file : files)
				{
					if (file.getName().endsWith(".cf"))
					{
						FileUtil.delete(file);
					}
				}
			}
		}
		else
		{
			FileUtil.mkdirs(cacheDir);
		}
	}

	protected BaseCacheHandle createCacheFile(int fid, int fsz) throws FileNotFoundException
	{
		File file = new File(cacheDir, fid + ".cf");

		// Sizes above 4 MB use a plain random access file
		if (fsz > 4194304L)
		{
			return new RandomAccessCacheFile(file);
		}
		else
		{
			int n, fs, bs;
			try
			{
				n = NumberUtil.log2(fsz, false);
				fs = n;
				bs = 1 << (fs + 4);
			}
			catch (Exception e)
			{
				n = NumberUtil.log2(fsz, true);
				fs = n - 2;
				bs = 3 << (fs + 4);
			}

			// blockBits is fs + 4 unless the block size bs passes 8 MB. For example, with n = 21
			// from the first log2, bs is 1 << 25, so blockBits becomes 21 + 23 - 21 = 23.
			int blockBits = fs + 4;
			if (bs > 8 * 1024 * 1024)
			{
				blockBits = fs + 23 - n;
			}

			return new BufferedCacheFile(file, fs, blockBits);
		}
	}

	@Override
	protected CacheHandle createHandle(int fid, int fsz) throws FileNotFoundException
	{
		return createCacheFile(fid, fsz);
	}
}
