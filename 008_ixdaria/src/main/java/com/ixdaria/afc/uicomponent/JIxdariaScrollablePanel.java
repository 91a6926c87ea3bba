/*
 * A transparent panel for a scroll pane's viewport: it is stretched to the viewport's width, keeps
 * its own preferred height, and scrolls vertically in 16-pixel steps.
 */
package com.ixdaria.afc.uicomponent;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel in a scroll pane that follows the viewport's width and scrolls vertically.
 */
public class JIxdariaScrollablePanel extends JPanel implements Scrollable
{
	public JIxdariaScrollablePanel()
	{
		setOpaque(false);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// A page scroll moves the visible height less 16 pixels, so a strip of the old page stays
		// in view, e.g. 400 gives 384; never below 16.
		return Math.max(16, visibleRect.height - 16);
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
}
