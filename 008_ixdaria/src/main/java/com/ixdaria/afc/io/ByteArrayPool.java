package com.ixdaria.afc.io;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * A pool of byte arrays kept by size, so that large read buffers are reused instead of allocated
 * for each source.
 */
public class ByteArrayPool
{
	public static final ByteArrayPool INSTANCE = new ByteArrayPool(4);

	private final int maxPerSize;
	private final Map<Integer, ArrayDeque<byte[]>> free = new HashMap<Integer, ArrayDeque<byte[]>>();

	public ByteArrayPool(int maxPerSize)
	{
		this.maxPerSize = maxPerSize;
	}

	/** An array of exactly size bytes (its content is not cleared). */
	public synchronized byte[] borrow(int size)
	{
		ArrayDeque<byte[]> q = free.get(size);
		byte[] b = q == null ? null : q.poll();
		return b != null ? b : new byte[size];
	}

	public synchronized void release(byte[] b)
	{
		if (b == null)
			return;
		ArrayDeque<byte[]> q = free.computeIfAbsent(b.length, k -> new ArrayDeque<byte[]>());
		if (q.size() < maxPerSize)
			q.push(b);
	}
}
