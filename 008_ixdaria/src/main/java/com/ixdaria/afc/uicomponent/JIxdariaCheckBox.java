package com.ixdaria.afc.uicomponent;

import javax.swing.JCheckBox;

/**
 * A check box drawn on its parent's background.
 */
public class JIxdariaCheckBox extends JCheckBox
{
	public JIxdariaCheckBox()
	{
		super();
		setOpaque(false);
	}
}
