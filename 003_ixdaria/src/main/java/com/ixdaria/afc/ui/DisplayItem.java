package com.ixdaria.afc.ui;

import java.awt.Color;

/**
 * An item shown in a list, with a label, foreground and background colors and
 * a description. Its toString() value is its label.
 */
public abstract class DisplayItem
{
	/**
	 * Return the label for the item.
	 */
	public abstract String getLabel();

	/**
	 * Return the foreground color for the item.
	 */
	public abstract Color getForegroundColor();

	/**
	 * Return the background color for the item.
	 */
	public abstract Color getBackgroundColor();

	/**
	 * Return a description for the item.
	 */
	public abstract String getDescription();

	/**
	 * Lets renderers that call toString show the label without knowing this type.
	 */
	public String toString()
	{
		return getLabel();
	}
}
