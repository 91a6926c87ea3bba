/*
 * Vector of NameEntry objects, filled through addName.
 */
package com.ixdaria.obc;

import java.util.Vector;

public class NameVector extends Vector
{

	public NameVector(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public void addName(String name)
	{
		this.addElement(new NameEntry(name));
	}

	/**
	 * Only a NameEntry argument can match, so wrap a plain name string in a NameEntry before
	 * calling; any other type returns false.
	 */
	public boolean contains(Object o)
	{
		boolean result = false;
		if (o == null)
		{
			return false;
		}

		if (!(o instanceof NameEntry))
		{
			return false;
		}

		NameEntry entry;
		for (int i = 0; i < this.size(); i++)
		{
			entry = (NameEntry) this.get(i);
			if (o.equals(entry))
			{
				result = true;
				break;
			}
		}

		return result;
	}
}
