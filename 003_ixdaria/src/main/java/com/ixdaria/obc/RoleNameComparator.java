/*
 * Orders AuthorizationRole objects by name with case-sensitive String.compareTo, giving
 * PermissionNode a stable role order.
 */
package com.ixdaria.obc;

import com.vmware.vim25.AuthorizationRole;

import java.util.Comparator;

/**
 * Compares {@link AuthorizationRole} objects by name
 */
class RoleNameComparator implements Comparator
	{
		final PermissionNode owner;

		RoleNameComparator(PermissionNode owner)
			{
				super();
				this.owner = owner;
			}

		public int compare(Object o1, Object o2)
			{
				try
				{
					String key1 = "";
					String key2 = "";

					// A pair that is not two roles, or whose comparison throws (for example on a
					// null name), counts as equal.
					if (o1 instanceof AuthorizationRole && o2 instanceof AuthorizationRole)
					{
						key1 = ((AuthorizationRole) o1).getName();
						key2 = ((AuthorizationRole) o2).getName();
					}
					else
						return 0;

					return key1.compareTo(key2);
				}
				catch (Exception e)
				{
					return 0;
				}
			}
	}
