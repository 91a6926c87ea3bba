package com.ixdaria.cloudbacko;

import java.awt.Font;

/**
 * The fonts of the client's windows.
 */
public class UiFonts
{
	public static final Font DEFAULT_FONT = UiConstants.defaultFont;
}
