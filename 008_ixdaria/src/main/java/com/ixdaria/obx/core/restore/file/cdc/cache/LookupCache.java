/*
 * Keeps at most capacity records and evicts the least recently read or written one. Each method
 * locks, since even get reorders the access-ordered map.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** A small least-recently-used map of looked-up records by key. */
public class LookupCache<T>
{
	private final Map<String, T> map;

	public LookupCache(final int capacity)
	{
		map = new LinkedHashMap<String, T>(16, 0.75f, true)
		{
			protected boolean removeEldestEntry(Map.Entry<String, T> e)
			{
				// Checked after each put: with capacity 2, putting a and b, reading a, then
				// putting c drops b.
				return size() > capacity;
			}
		};
	}

	public synchronized T get(String key)
	{
		return map.get(key);
	}

	public synchronized void put(String key, T value)
	{
		map.put(key, value);
	}

	public synchronized void clear()
	{
		map.clear();
	}
}
