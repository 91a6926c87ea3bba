package com.ixdaria.obc.ui.lookandfeel;

import com.ixdaria.afc.cxp.Key;

/**
 * The <Button> element of a look-and-feel file: the button colours.
 */
public class ButtonKey extends Key
{
	public static final String NAME = "Button";

	public ButtonKey()
	{
		super(NAME);
	}
}
