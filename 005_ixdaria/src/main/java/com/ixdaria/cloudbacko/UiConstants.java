package com.ixdaria.cloudbacko;

import java.awt.Font;

/**
 * Look constants of the client's windows.
 */
public class UiConstants
{
	public static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
}
