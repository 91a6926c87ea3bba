/*
 * Fixed AWT colours for the client's lists: the list background, a selected-row background, and
 * title and description text colours.
 */
package com.ixdaria.obcs;

import java.awt.Color;

/**
 * Colours of the client's lists.
 */
public class UiColors
{
	public static final Color LIST_BACKGROUND = Color.WHITE;

	public static final Color SELECTED_BACKGROUND = new Color(0xDD, 0xEB, 0xF7);

	public static final Color TITLE_COLOR = new Color(0x20, 0x20, 0x20);

	public static final Color DESCRIPTION_COLOR = new Color(0x70, 0x70, 0x70);
}
