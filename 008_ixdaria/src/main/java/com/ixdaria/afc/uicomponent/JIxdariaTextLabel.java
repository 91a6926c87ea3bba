package com.ixdaria.afc.uicomponent;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A text label, optionally with an icon.
 */
public class JIxdariaTextLabel extends JLabel
{
	public JIxdariaTextLabel()
	{
		super();
	}

	public JIxdariaTextLabel(String text, Icon icon)
	{
		super(text, icon, LEADING);
	}
}
