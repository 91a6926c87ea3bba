package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders strings in reverse, ignoring case. A null on either side counts as equal, and a
 * non-string throws ClassCastException.
 */
class ReverseStringComparator implements Comparator
{

	//--- Private class variables -------------------------------------------
	
	private final Retention owner;
	
	//--- Public instance methods -------------------------------------------
	
	public int compare(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
			return 0;
			
		String s1 = (String)o1;
		String s2 = (String)o2;
		
		return s2.compareToIgnoreCase(s1);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param retention the owning Retention.
	 */
	ReverseStringComparator(Retention retention)
	{
		this.owner = retention;
	}

}
