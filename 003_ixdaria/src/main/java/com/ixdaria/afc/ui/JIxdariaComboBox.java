package com.ixdaria.afc.ui;

import javax.swing.JComboBox;

/**
 * Combo box of the application widget set.
 */
public class JIxdariaComboBox extends JComboBox
{
	public JIxdariaComboBox()
	{
		super();
		setOpaque(false);
	}

	public JIxdariaComboBox(Object[] items)
	{
		super(items);
		setOpaque(false);
	}
}
