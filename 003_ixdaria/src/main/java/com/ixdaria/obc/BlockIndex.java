package com.ixdaria.obc;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rows of a BlockDB table that were used last, by key (at most size of them).
 */
public class BlockIndex
{
	private final BlockDB db;
	private final Map rows;

	public BlockIndex(final int size, BlockDB db)
	{
		this.db = db;
		this.rows = new LinkedHashMap(16, 0.75f, true)
		{
			protected boolean removeEldestEntry(Map.Entry eldest)
			{
				return size() > size;
			}
		};
	}

	/** Keeps the row of key; returns the number of rows the index holds for the key. */
	public synchronized int add(Key2 key, Row row)
	{
		rows.put(key, row);
		return 1;
	}

	public synchronized void remove(Key2 key, Row row) throws IOException
	{
		rows.remove(key);
	}

	/** The rows of key, or null when the index does not hold it. */
	public synchronized Iterator find(Key2 key)
	{
		Row row = (Row) rows.get(key);
		return row == null ? null : new RowIterator(db, row);
	}

	public synchronized void clear()
	{
		rows.clear();
	}

	public synchronized void close()
	{
		rows.clear();
	}
}
