package com.ixdaria.cloudbacko.uicomponent.explorer;

import java.util.List;

import javax.swing.AbstractListModel;

/** A list of a node's contents: its primary items, then its secondary items. */
public abstract class NodeListBase extends AbstractListModel<NodeListItem>
{
	public abstract List<NodeListItem> getPrimaryItems();

	public abstract List<NodeListItem> getSecondaryItems();

	public int getSize()
	{
		return getPrimaryItems().size() + getSecondaryItems().size();
	}

	public NodeListItem getElementAt(int index)
	{
		int primary = getPrimaryItems().size();
		return index < primary ? getPrimaryItems().get(index) : getSecondaryItems().get(index - primary);
	}
}
