package com.ixdaria.obc;

import com.vmware.vim25.IpPool;

import java.util.Comparator;

/*
 * Normal alphabetic text compare for object name based listing
 */
class IpPoolNameComparator implements Comparator
{

	/*
	 * Internal state data
	 */
	final DatacenterItem owner;

	IpPoolNameComparator(DatacenterItem item)
	{
		owner = item;
	}

	/**
	 * Arguments that are not IpPool compare as equal, and a null name makes the pair compare as
	 * equal through the catch. compareTo is case-sensitive, so "Zeta" sorts before "alpha".
	 */
	public int compare(Object a,Object b)
	{
		/*
		 * Protect the whole thing
		 */
		try
		{
			/*
			 * String value
			 */
			String aName = "";
			String bName = "";

			/*
			 * Check we got real entities to compare values for
			 */
			if ((a instanceof IpPool) && (b instanceof IpPool))
			{
				/*
				 * Get the values of the entities
				 */
				aName = ((IpPool) a).getName();
				bName = ((IpPool) b).getName();
			}
			else
			{
				/*
				 * No real entities, nothing to compare
				 */
				return 0;
			}

			/*
			 * Compare the names alphabetically
			 */
			return aName.compareTo(bName);
		}
		catch (Exception e) { /* Ignore any errors and use default order */ }

		/*
		 * Keep the original order at error
		 */
		return 0;
	}
}
