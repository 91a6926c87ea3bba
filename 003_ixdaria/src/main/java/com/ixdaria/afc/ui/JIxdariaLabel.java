package com.ixdaria.afc.ui;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label of the application widget set: transparent, in the default font.
 */
public class JIxdariaLabel extends JLabel
{
	public JIxdariaLabel()
	{
		this("");
	}

	public JIxdariaLabel(String text)
	{
		super(text);
		setOpaque(false);
	}

	public JIxdariaLabel(Icon icon)
	{
		super(icon);
		setOpaque(false);
	}
}
