package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;

/**
 * The journaled file of a block database (BlockFile): writes can be committed or rolled back.
 * It is created empty when purgeIfExists is set.
 */
public class RandomFileAccess extends BufferedRandomAccessFile
{
	private final byte blockUnitBitSize;

	/**
	 * @param owner            not used
	 * @param path             the file
	 * @param mode             "r" or "rw"
	 * @param listener         not used
	 * @param blockUnitBitSize bit size of the block unit of the database
	 * @param purgeIfExists    empties an existing file
	 * @param cacheBitSize     bit size of the buffer
	 * @param cacheCount       number of buffers
	 * @param lock             not used (BlockFile keeps its own lock file)
	 */
	public RandomFileAccess(Object owner, String path, String mode, Object listener, byte blockUnitBitSize, boolean purgeIfExists,
			int cacheBitSize, int cacheCount, boolean lock) throws IOException
	{
		super(new File(path), mode, cacheBitSize, cacheCount << cacheBitSize);
		this.blockUnitBitSize = blockUnitBitSize;
		this.journaled = mode.indexOf('w') >= 0;
		if (purgeIfExists && journaled)
		{
			setLength(0L);
		}
	}

	public byte getBlockUnitBitSize()
	{
		return blockUnitBitSize;
	}
}
