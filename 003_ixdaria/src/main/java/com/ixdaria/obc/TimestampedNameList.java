/*
 * Keeps unique names sorted newest first and ends with a terminating entry whose timestamp of 0
 * keeps it last after every sort. nextAfter walks this order to return the name that follows a
 * given one.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TimestampedNameList
{
	private static Comparator comparator = new TimestampComparator();

	private ArrayList names = new ArrayList();

	public TimestampedNameList()
	{
		//add the terminating entry
		TimestampedName tn = new TimestampedName("", 0);

		names.add(tn);
	}

	public String nextAfter(String name)
	{
		for (int i=0; i<names.size(); i++)
		{
			TimestampedName tn = (TimestampedName)names.get(i);

			// A null name returns the first entry's name, which is the newest.
			if (name == null) return tn.getName();

			// When the name is found, its successor's name is returned; an unknown name, or the
			// final entry, gives null.
			if (tn.getName().equals(name))
				if (i+1 < names.size()) return ((TimestampedName)names.get(i+1)).getName();
		}

		return null;
	}

	public synchronized void add(String newTn)
	{
		if (newTn == null) return;

		//first just add the new tn to the list
		TimestampedName tn = new TimestampedName(newTn);

		// Adding a name that is already present keeps its old timestamp, because equality is by
		// name and the new entry is not added.
		if (!names.contains(tn)) names.add(tn);

		//do the sorting
		Collections.sort(names, comparator);
	}

	public synchronized void remove(String tn)
	{ if (tn != null) names.remove(new TimestampedName(tn)); }

	public ArrayList getEntries() { return names; }

	public boolean contains(String name)
	{
		TimestampedName tn = new TimestampedName(name);

		return names.contains(tn);
	}

}
