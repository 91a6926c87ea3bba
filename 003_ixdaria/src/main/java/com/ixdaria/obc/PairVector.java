/*
 * Vector of PairEntry2 objects, filled through addPair.
 */
package com.ixdaria.obc;

import java.util.Vector;

public class PairVector extends Vector
{

	public PairVector(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public void addPair(String first, String second)
	{
		this.addElement(new PairEntry2(first, second));
	}

	/**
	 * Matches only PairEntry2 arguments, comparing both strings in a linear scan; anything else
	 * returns false.
	 */
	public boolean contains(Object o)
	{
		boolean result = false;
		if (o == null)
		{
			return false;
		}

		if (!(o instanceof PairEntry2))
		{
			return false;
		}

		PairEntry2 entry;
		for (int i = 0; i < this.size(); i++)
		{
			entry = (PairEntry2) this.get(i);
			if (o.equals(entry))
			{
				result = true;
				break;
			}
		}

		return result;
	}
}
