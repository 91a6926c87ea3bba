/*
 * A reusable chunk whose byte array is borrowed from the shared BufferPool. reset() points it at a
 * new file and size and replaces the array only when it is too small for the rounded capacity;
 * release() hands the array back to the pool.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.io.BufferPool;

public class BufferChunk extends AbstractChunk
{
	private byte[] buffer;
	
	private int capacity;
	
	private int length;
	
	public BufferChunk()
	{
		super("", -1);
		this.buffer = null;
		this.capacity = -1;
		this.length = 0;
	}
	
	public void release()
	{
		if (buffer != null)
		{
			BufferPool.shared.release(buffer);
			buffer = null;
		}
	}

	public void reset(String file, int chunkSize, int chunkLength) throws RestoreCacheException
	{
		name = file;
		size = chunkSize;
		length = chunkLength;
		// A size outside 1 to 2^25 throws here, after name, size and length have already been
		// replaced.
		capacity = CacheStore.validGroupSize(size);

		int cap = CacheStore.cacheKey(capacity);

		// An array at least as large as needed is kept, so shrinking sizes reuse the bigger
		// buffer.
		if (buffer != null && buffer.length < cap)
		{
			BufferPool.shared.release(buffer);
			buffer = null;
		}

		if (buffer == null)
		{
			buffer = BufferPool.shared.allocate(cap);
		}
	}
	
	public byte[] getBuffer()
	{
		return buffer;
	}
	
	public int getCapacity()
	{
		return capacity;
	}
	
	public int getLength()
	{
		return length;
	}
}
