package com.ixdaria.obc;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The rows of a RowIterator's key range, from a table held in memory. A null maximum means the
 * minimum key only; the infinity key means no maximum; a null minimum means from the first key.
 */
class MemoryRowIterator implements Iterator
{
	private final RowIterator owner;
	private final Iterator entries;

	MemoryRowIterator(RowIterator owner)
	{
		this.owner = owner;
		TreeMap map = owner.blockDb.getMemoryRows();
		NavigableMap range = map;
		Key2 min = owner.minKey;
		Key2 max = owner.maxKey;
		if (max == null && min != null)
		{
			range = map.subMap(min, true, min, true);
		}
		else if (max == BptreeStore.INFINITY_KEY || max == null)
		{
			range = min == null ? map : map.tailMap(min, true);
		}
		else
		{
			range = min == null ? map.headMap(max, !owner.excludeSameMaxKey) : map.subMap(min, true, max, !owner.excludeSameMaxKey);
		}
		this.entries = range.entrySet().iterator();
	}

	public boolean hasNext()
	{
		return entries.hasNext();
	}

	public Object next()
	{
		Map.Entry e = (Map.Entry) entries.next();
		owner.currentKey = (Key2) e.getKey();
		owner.currentRow = (Row) e.getValue();
		return owner.currentRow;
	}

	public void remove()
	{
		entries.remove();
		owner.currentRow = null;
	}
}
