package com.ixdaria.cloudbacko.uicomponent;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel of fixed preferred width (that of the restore wizard's content) and free height.
 */
public class JFixedWidthPanel extends JPanel
{
	public static final int DEFAULT_WIDTH = 560;

	private final int width;

	public JFixedWidthPanel()
	{
		this(DEFAULT_WIDTH);
	}

	public JFixedWidthPanel(int width)
	{
		this.width = width;
		setOpaque(false);
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(width, super.getPreferredSize().height);
	}
}
