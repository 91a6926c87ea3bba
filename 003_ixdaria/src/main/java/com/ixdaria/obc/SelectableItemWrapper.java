package com.ixdaria.obc;

/**
 * An item of a list with its label and whether the user picked it.
 */
public class SelectableItemWrapper
{
	protected Object item;
	protected String label;
	protected boolean selected;

	public SelectableItemWrapper(Object item, String label, boolean selected)
	{
		this.item = item;
		this.label = label;
		this.selected = selected;
	}

	public Object getItem()
	{
		return item;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String toString()
	{
		return label;
	}
}
