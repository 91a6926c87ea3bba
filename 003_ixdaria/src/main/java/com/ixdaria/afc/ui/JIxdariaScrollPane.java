/*
 * A scroll pane that, in both constructors, replaces its border with a ScrollPaneBorder given this
 * pane and insets of 1 pixel on every side. The package field borderColor is held beside that
 * border.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane with a one-pixel outline.
 */
public class JIxdariaScrollPane extends JScrollPane
{
	Color borderColor = ColorUtil.parseColor("A5ACB2");

	public JIxdariaScrollPane()
	{
		super();
		setBorder(new ScrollPaneBorder(this, 1, 1, 1, 1));
	}

	public JIxdariaScrollPane(Component view)
	{
		super(view);
		setBorder(new ScrollPaneBorder(this, 1, 1, 1, 1));
	}
}
