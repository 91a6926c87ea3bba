package com.ixdaria.cloudbacko;

import java.util.Arrays;

/**
 * A chunk read as zeros (a sparse range, or corrupted data the user chose to replace).
 */
public class ZeroChunkReader extends ChunkReader
{
	public ZeroChunkReader(long start, int length)
	{
		super(start, length);
	}

	@Override
	protected void copy(int from, byte[] bytes, int off, int len)
	{
		Arrays.fill(bytes, off, off + len, (byte) 0);
	}
}
