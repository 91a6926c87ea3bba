package com.ixdaria.obc.ui.lookandfeel;

import com.ixdaria.afc.cxp.Key;

/**
 * The <Panel> element of a look-and-feel file: the panel colours.
 */
public class PanelKey extends Key
{
	public static final String NAME = "Panel";

	public PanelKey()
	{
		super(NAME);
	}
}
