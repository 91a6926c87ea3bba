package com.ixdaria.obc.ui.lookandfeel;

import com.ixdaria.afc.cxp.Key;

/**
 * The <Logo> element of a look-and-feel file: the logo colours.
 */
public class LogoKey extends Key
{
	public static final String NAME = "Logo";

	public LogoKey()
	{
		super(NAME);
	}
}
