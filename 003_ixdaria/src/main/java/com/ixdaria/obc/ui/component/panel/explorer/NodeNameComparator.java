/*
 * Orders tree items by a name that ignores case, for TreeFolderNode.sortItems. The name comes from
 * the item's type: the display path of an inventory object, the display name of a snapshot (or its
 * plain name), or the name of a file entry.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.FileEntry;
import com.ixdaria.obc.InventoryObject;
import com.ixdaria.obc.Snapshot;

import java.util.Comparator;

class NodeNameComparator implements Comparator
{
	private final TreeFolderNode owner;

	NodeNameComparator(TreeFolderNode owner)
	{
		this.owner = owner;
	}

	public int compare(Object o1, Object o2)
	{
		String s1 = nameOf(o1);
		String s2 = nameOf(o2);
		// Null names sort last: null against "b" gives 1, "b" against null gives -1, and two nulls
		// compare equal.
		if (s1 == null)
		{
			return (s2 == null) ? 0 : 1;
		}

		if (s2 == null)
		{
			return -1;
		}

		return s1.compareToIgnoreCase(s2);
	}

	protected String nameOf(Object item)
	{
		if (item == null)
		{
			return null;
		}

		// Any error while reading the name is swallowed, and the item's toString() is used
		// instead, as it is for types not listed here.
		try
		{
			if (item instanceof InventoryObject)
			{
				return ((InventoryObject)item).buildDisplayPath();
			}
			else if (item instanceof Snapshot)
			{
				String name = ((Snapshot)item).getDisplayName();
				if (name == null || "".equals(name))
				{
					name = ((Snapshot)item).getName();
				}
				return name;
			}
			else if(item instanceof FileEntry)
			{
				return ((FileEntry)item).getName();
			}
		}
		catch (Throwable t)
		{

		}
		return item.toString();
	}

}
