/*
 * Case-sensitive natural string order, so Z sorts before a; a null argument yields 0.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class StringComparator implements Comparator
{
	public StringComparator()
	{
	}
	
	public int compare(Object o1, Object o2)
	{
		if( o1 == null || o2 == null )
			return 0;
		return ((String)o1).compareTo((String)o2);
	}
}
