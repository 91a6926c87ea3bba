/*
 * Orders Items by name in descending order, e.g. "b" before "a"; a null on either side compares as
 * equal.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

class ItemNameComparator implements Comparator
{
	private final JobList jobList;
	
	ItemNameComparator(JobList jobList)
	{
		this.jobList = jobList;
	}

	public int compare(Object o1, Object o2)
	{
		if ((o1 == null) || (o2 == null))
		{
			return 0;
		}
		Item item1 = (Item)o1;
		Item item2 = (Item)o2;
		return (item2.getName().compareTo(item1.getName()));
	}
}
