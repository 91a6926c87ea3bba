package com.ixdaria.obc.ui.lookandfeel;

import com.ixdaria.afc.cxp.Key;

/**
 * The <Dialog> element of a look-and-feel file: the dialog colours.
 */
public class DialogKey extends Key
{
	public static final String NAME = "Dialog";

	public DialogKey()
	{
		super(NAME);
	}
}
