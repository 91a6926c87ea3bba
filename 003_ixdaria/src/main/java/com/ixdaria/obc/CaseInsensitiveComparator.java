/*
 * Orders strings while ignoring case; if either argument is null, the two compare equal and 0 is
 * returned.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
	public CaseInsensitiveComparator()
	{
	}
	
	public int compare(Object o1, Object o2)
	{
		if( o1 == null || o2 == null )
			return 0;
		return ((String)o1).compareToIgnoreCase((String)o2);
	}
}
