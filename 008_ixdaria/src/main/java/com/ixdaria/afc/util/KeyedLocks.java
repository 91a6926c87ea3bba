package com.ixdaria.afc.util;

import java.util.HashMap;
import java.util.Map;

/** One lock per key, each held by one thread at a time (the holder may take it again); once closed, waiting and later lock calls end with InterruptedException. */
public class KeyedLocks<K>
{
	private final Map<K, Thread> holders = new HashMap<K, Thread>();
	private final Map<K, Integer> counts = new HashMap<K, Integer>();
	private boolean closed = false;

	public synchronized void lock(K key) throws InterruptedException
	{
		Thread me = Thread.currentThread();
		while (true)
		{
			if (closed)
				throw new InterruptedException("[KeyedLocks] closed");
			Thread holder = holders.get(key);
			if (holder == null || holder == me)
				break;
			wait();
		}
		holders.put(key, me);
		counts.merge(key, 1, Integer::sum);
	}

	/** Releases one hold of the key by the calling thread; a key it does not hold is left alone. */
	public synchronized void unlock(K key)
	{
		if (holders.get(key) != Thread.currentThread())
			return;
		if (counts.merge(key, -1, Integer::sum) <= 0)
		{
			counts.remove(key);
			holders.remove(key);
			notifyAll();
		}
	}

	public synchronized boolean isClosed()
	{
		return closed;
	}

	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}
}
