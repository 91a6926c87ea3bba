package com.ixdaria.obc;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A sorted list of backup items, node keys or cache entries (see TreeSet).
 */
public class BackupFileList extends TreeSet
{
	public BackupFileList(Comparator comparator)
	{
		super(comparator, 16);
	}

	public BackupFileList(Collection c, Comparator comparator, int capacity)
	{
		super(c, comparator, capacity);
	}

	/**
	 * The first element that comes after the given one in the order; the first element when
	 * o is null; null when there is none. A range scan moves on with it from the last element it
	 * returned.
	 */
	public Object getByKey(Object o)
	{
		if (o == null)
		{
			return first();
		}
		int i = binarySearch(o);
		i = i < 0 ? -i - 1 : i + 1;
		while (i < size() && comparator.compare(get(i), o) <= 0)
			i++;
		return i < size() ? get(i) : null;
	}

	/**
	 * Binary search of item in list[from, to) in the order of c: its index, or -(insertion point) - 1.
	 */
	public static int binarySearch(Object item, List list, int from, int to, Comparator c)
	{
		int lo = from;
		int hi = to - 1;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			int cmp = c.compare(list.get(mid), item);
			if (cmp < 0)
				lo = mid + 1;
			else if (cmp > 0)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}
}
