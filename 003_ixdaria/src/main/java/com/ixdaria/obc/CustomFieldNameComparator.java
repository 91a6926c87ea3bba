package com.ixdaria.obc;

import com.vmware.vim25.CustomFieldDef;

import java.util.Comparator;

/*
 * Normal alphabetic text compare for object name based listing
 */
class CustomFieldNameComparator implements Comparator
{

	/*
	 * Internal state data
	 */
	final CustomFieldItem owner;

	CustomFieldNameComparator(CustomFieldItem item)
	{
		owner = item;
	}

	/**
	 * Arguments that are not CustomFieldDef compare as equal. A null name throws inside compareTo,
	 * which is caught, so the pair compares as equal. compareTo is case-sensitive.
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
			if ((a instanceof CustomFieldDef) && (b instanceof CustomFieldDef))
			{
				/*
				 * Get the values of the entities
				 */
				aName = ((CustomFieldDef) a).getName();
				bName = ((CustomFieldDef) b).getName();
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
