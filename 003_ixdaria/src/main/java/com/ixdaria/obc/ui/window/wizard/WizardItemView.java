/*
 * Wraps an inventory node for display in the wizard. Its path serves as both label and
 * description, and a node that reports itself invalid gets a grey background.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.afc.ui.DisplayItem;
import com.ixdaria.obc.InventoryNode;

import java.awt.Color;

public class WizardItemView extends DisplayItem
{
	protected InventoryNode item;
	
	public WizardItemView(InventoryNode item)
	{
		this.item = item;
	}
	
	public InventoryNode getItem()
	{
		return item;
	}
	
	public String getLabel()
	{	
		// A null item yields an empty label rather than failing, and the description follows it.
		return (item != null) ? item.getPath() : "";
	}
	
	public Color getForegroundColor()
	{	
		return null; // always the default colour; an invalid item is marked by its grey background
	}
	
	public Color getBackgroundColor()
	{	
		return (item != null && !item.isValid()) ? Color.GRAY : null;
	}
	
	public String getDescription()
	{
		return getLabel();
	}
}
