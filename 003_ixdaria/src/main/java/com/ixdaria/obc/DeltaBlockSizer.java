package com.ixdaria.obc;

/**
 * Chooses the block size of a file's checksums and deltas from its size: 4 KB, doubled until the
 * file has at most MAX_BLOCKS blocks, at most 1 MB.
 */
public class DeltaBlockSizer
{
	public static final int MIN_BLOCK_SIZE = 4096;
	public static final int MAX_BLOCK_SIZE = 1048576;
	public static final long MAX_BLOCKS = 65536L;

	private final int compressionType;

	public DeltaBlockSizer(int compressionType)
	{
		this.compressionType = compressionType;
	}

	public int getCompressionType()
	{
		return compressionType;
	}

	public int sizeFor(long fileSize)
	{
		int size = MIN_BLOCK_SIZE;
		while (size < MAX_BLOCK_SIZE && fileSize > MAX_BLOCKS * size)
		{
			size <<= 1;
		}
		return size;
	}
}
