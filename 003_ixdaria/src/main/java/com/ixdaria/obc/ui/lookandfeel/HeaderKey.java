package com.ixdaria.obc.ui.lookandfeel;

import com.ixdaria.afc.cxp.Key;

/**
 * The <Header> element of a look-and-feel file: the header colours.
 */
public class HeaderKey extends Key
{
	public static final String NAME = "Header";

	public HeaderKey()
	{
		super(NAME);
	}
}
