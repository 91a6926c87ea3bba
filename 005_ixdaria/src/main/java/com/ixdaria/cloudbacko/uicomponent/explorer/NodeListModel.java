package com.ixdaria.cloudbacko.uicomponent.explorer;

import java.util.ArrayList;

/**
 * List containing the contents of a node.
 */
public class NodeListModel extends NodeListBase
{

	/**
	 * The primary list of items.
	 */
	protected ArrayList<NodeListItem> primaryItems = new ArrayList<NodeListItem>();

	/**
	 * The secondary list of items.
	 */
	protected ArrayList<NodeListItem> secondaryItems = new ArrayList<NodeListItem>();

	/**
	 * Constructor for the list. Both lists start empty.
	 * 
	 * @param parent the parent of this list
	 */
	public NodeListModel(ListParentNode parent)
	{
	}

	/**
	 * Returns the primary items in the list.
	 * 
	 * @return the primary items in the list
	 */
	@Override
	public ArrayList<NodeListItem> getPrimaryItems()
	{
		// The live list is returned, not a copy, so changes made by callers show up in the model.
		return primaryItems;
	}

	/**
	 * Returns the secondary items in the list.
	 * 
	 * @return the secondary items in the list
	 */
	@Override
	public ArrayList<NodeListItem> getSecondaryItems()
	{
		// As with the primary items, callers get the live list.
		return secondaryItems;
	}
}
