package com.ixdaria.afc.io.buffer;

/**
 * Static access to the shared pool of large read buffers ({@link com.ixdaria.afc.io.BufferPool#shared}).
 */
public class BufferPool
{
	public static byte[] allocate(int size)
	{
		return com.ixdaria.afc.io.BufferPool.shared.allocate(size);
	}

	public static void release(byte[] buffer)
	{
		com.ixdaria.afc.io.BufferPool.shared.release(buffer);
	}
}
