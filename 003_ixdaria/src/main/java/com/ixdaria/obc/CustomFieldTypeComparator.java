package com.ixdaria.obc;

import com.vmware.vim25.CustomFieldDef;

import java.util.Comparator;

/*
 * We create a custom comparator which sorts alphabetically on the managed object type
 * of the custom values, with no type sorting as an empty name
 */
class CustomFieldTypeComparator implements Comparator
{

	/*
	 * Internal state data
	 */
	final CustomFieldItem owner;

	CustomFieldTypeComparator(CustomFieldItem item)
	{
		owner = item;
	}

	/**
	 * Null types are compared as "", so definitions with no type sort ahead of typed ones: null
	 * and "HostSystem" compare as "" < "HostSystem". Arguments that are not CustomFieldDef compare
	 * as equal.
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
				aName = ((CustomFieldDef) a).getManagedObjectType();
				bName = ((CustomFieldDef) b).getManagedObjectType();
			}
			else
			{
				/*
				 * No real entities, nothing to compare
				 */
				return 0;
			}

			/*
			 * Convert possible NULL values to string values
			 */
			aName = aName == null ? "" : aName;
			bName = bName == null ? "" : bName;

			/*
			 * Compare the type names alphabetically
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
