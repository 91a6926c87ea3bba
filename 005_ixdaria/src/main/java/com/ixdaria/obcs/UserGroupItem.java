package com.ixdaria.obcs;

import javax.swing.Icon;

/**
 * An item that a page lists (a user, a group...): its label, its id, the tree node it stands for,
 * its icon, and whether it can be and is ticked.
 */
public class UserGroupItem<N>
{
	private final String name;
	private final String id;
	private final N node;
	private Icon itemIcon;
	private boolean checkable = true;
	private boolean selected = false;

	public UserGroupItem(String name, String id, N node)
	{
		this.name = name;
		this.id = id;
		this.node = node;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public N getNode()
	{
		return node;
	}

	public Icon getItemIcon()
	{
		return itemIcon;
	}

	public void setItemIcon(Icon itemIcon)
	{
		this.itemIcon = itemIcon;
	}

	public boolean isCheckable()
	{
		return checkable;
	}

	public void setCheckable(boolean checkable)
	{
		this.checkable = checkable;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
