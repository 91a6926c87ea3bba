package com.ixdaria.afc.adt;

import java.util.Comparator;

/**
 * A list of binary records packed in one byte array (8 bytes per field of the prototype), so that
 * long lists of small records take no object per entry.
 */
public class RecordList<T extends BinaryRecord>
{
	private final T prototype;
	private final int recordSize;
	private byte[] data;
	private int count = 0;

	public RecordList(T prototype)
	{
		this.prototype = prototype;
		this.recordSize = prototype.getFieldCount() * 8;
		this.data = new byte[recordSize * 16];
	}

	public int size()
	{
		return count;
	}

	public void clear()
	{
		count = 0;
		data = new byte[recordSize * 16];
	}

	public void add(T record)
	{
		if ((count + 1) * recordSize > data.length)
		{
			byte[] grown = new byte[Math.max(data.length * 2, (count + 1) * recordSize)];
			System.arraycopy(data, 0, grown, 0, count * recordSize);
			data = grown;
		}
		record.write(data, count * recordSize);
		count++;
	}

	/**
	 * The record at an index, read into the given record.
	 */
	public BinaryRecord loadRecord(int index, BinaryRecord into)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Record " + index + " of " + count);
		}
		into.read(data, index * recordSize);
		return into;
	}

	/**
	 * The record at an index, as a new record.
	 */
	public BinaryRecord getRecord(int index)
	{
		return loadRecord(index, prototype.newInstance());
	}

	/**
	 * Sorts the records by the comparator (a stable sort).
	 */
	@SuppressWarnings("unchecked")
	public void sort(Comparator<? super T> comparator)
	{
		Object[] records = new Object[count];
		for (int i = 0; i < count; i++)
		{
			records[i] = getRecord(i);
		}
		java.util.Arrays.sort(records, (a, b) -> comparator.compare((T) a, (T) b));
		for (int i = 0; i < count; i++)
		{
			((T) records[i]).write(data, i * recordSize);
		}
	}

	/**
	 * Binary search for the key in a list sorted by the same comparator: its index, or
	 * (-(insertion point) - 1).
	 */
	@SuppressWarnings("unchecked")
	public int search(T key, Comparator<? super T> comparator)
	{
		int lo = 0, hi = count - 1;
		BinaryRecord probe = prototype.newInstance();
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			int c = comparator.compare((T) loadRecord(mid, probe), key);
			if (c < 0)
			{
				lo = mid + 1;
			}
			else if (c > 0)
			{
				hi = mid - 1;
			}
			else
			{
				return mid;
			}
		}
		return -(lo + 1);
	}
}
