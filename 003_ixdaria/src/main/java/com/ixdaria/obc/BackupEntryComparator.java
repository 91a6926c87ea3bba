/*
 * Orders tree nodes: nodes without an entry first, then non-file sources, then file sources, each
 * group sorted by entry name. Any argument that is not a BackupTreeNode compares as equal, and so
 * does any comparison that throws, such as one with a null name.
 */
package com.ixdaria.obc;

import java.util.Comparator;

class BackupEntryComparator implements Comparator
{
	private final BackupTreeNode owner;

	BackupEntryComparator(BackupTreeNode owner)
	{
		this.owner = owner;
	}

	public int compare(Object first, Object second)
	{
		try
		{
			String firstName = "";
			if (first instanceof BackupTreeNode && second instanceof BackupTreeNode)
			{
				if (((BackupTreeNode) first).getEntry() == null)
				{
					return ((BackupTreeNode) second).getEntry() == null ? 0 : -1;
				} else if (((BackupTreeNode) second).getEntry() == null)
				{
					return 1;
				} else
				{
					// file sources are sorted after all other entries
					boolean firstIsFile = ((BackupTreeNode) first).getEntry().isFileSource();
					boolean secondIsFile = ((BackupTreeNode) second).getEntry().isFileSource();
					if (firstIsFile && !secondIsFile)
					{
						return 1;
					} else if (!firstIsFile && secondIsFile)
					{
						return -1;
					} else
					{
						firstName = ((BackupTreeNode) first).getEntry().getName();
						String secondName = ((BackupTreeNode) second).getEntry().getName();
						return firstName.compareTo(secondName);
					}
				}
			} else
			{
				return 0;
			}
		} catch (Exception error)
		{
			return 0;
		}
	}
}
