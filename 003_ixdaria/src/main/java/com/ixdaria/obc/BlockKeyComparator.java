package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders the entries of a B+-tree node (TreeKeyMap, BlockKeyMap) by their keys.
 */
public class BlockKeyComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		return TreeKeyMap.DEFAULT_COMPARATOR.compare(o1, o2);
	}
}
