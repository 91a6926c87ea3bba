/*
 * Orders strings by case-insensitive comparison in descending order, so b sorts before A; null
 * arguments compare equal.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class ReverseCaseInsensitiveComparator implements Comparator
{
	public ReverseCaseInsensitiveComparator()
	{
	}
	
	public int compare(Object o1, Object o2)
	{
		if( o1 == null || o2 == null )
			return 0;
		return ((String)o2).compareToIgnoreCase((String)o1);
	}
}
