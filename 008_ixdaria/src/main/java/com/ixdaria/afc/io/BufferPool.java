package com.ixdaria.afc.io;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuses large byte buffers: released buffers are kept by size (at most a few of each) and handed
 * out again for the same size.
 */
public class BufferPool
{
	public static final BufferPool shared = new BufferPool(Integer.getInteger("BufferPool.maxPerSize", 4));

	private final int maxPerSize;

	private final Map<Integer, Deque<byte[]>> free = new HashMap<Integer, Deque<byte[]>>();

	public BufferPool(int maxPerSize)
	{
		this.maxPerSize = maxPerSize;
	}

	public synchronized byte[] allocate(int size)
	{
		Deque<byte[]> q = free.get(size);
		byte[] b = q == null ? null : q.poll();
		return b != null ? b : new byte[size];
	}

	public synchronized void release(byte[] buffer)
	{
		Deque<byte[]> q = free.computeIfAbsent(buffer.length, k -> new ArrayDeque<byte[]>());
		if (q.size() < maxPerSize)
		{
			q.push(buffer);
		}
	}
}
