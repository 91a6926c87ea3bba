package com.ixdaria.obc.ui.lookandfeel;

import com.ixdaria.afc.cxp.Key;

/**
 * The <Menu> element of a look-and-feel file: the menu colours.
 */
public class MenuKey extends Key
{
	public static final String NAME = "Menu";

	public MenuKey()
	{
		super(NAME);
	}
}
