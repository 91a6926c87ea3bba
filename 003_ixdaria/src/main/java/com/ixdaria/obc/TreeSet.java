package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list kept in the order of its comparator: add(Object) inserts in place, binarySearch finds
 * an element or its insertion point (-(point) - 1). The keys of a B+-tree node are held in one.
 */
public class TreeSet extends ArrayList
{
	protected final Comparator comparator;

	public TreeSet(Comparator comparator, int capacity)
	{
		super(Math.max(capacity, 1));
		this.comparator = comparator;
	}

	public TreeSet(Collection c, Comparator comparator, int capacity)
	{
		this(comparator, capacity);
		if (c != null)
		{
			for (Object o : c)
			{
				add(o);
			}
		}
	}

	public Comparator getComparator()
	{
		return comparator;
	}

	public int binarySearch(Object o)
	{
		return Collections.binarySearch(this, o, comparator);
	}

	/** Inserts o at its place in the order (after equal elements). */
	public boolean add(Object o)
	{
		int i = binarySearch(o);
		if (i < 0)
		{
			i = -i - 1;
		}
		else
		{
			while (i < size() && comparator.compare(get(i), o) == 0)
				i++;
		}
		super.add(i, o);
		return true;
	}

	public Object first()
	{
		return isEmpty() ? null : get(0);
	}

	public Object last()
	{
		return isEmpty() ? null : get(size() - 1);
	}
}
