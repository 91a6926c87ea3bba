/*
 * Indeterminate progress bar: paintComponent fills a block from the package-visible bar fields,
 * while setAnimating starts or stops a daemon AnimationThread and, the first time a window is
 * found, attaches a listener to it.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A bar for work of unknown length: a block slides back and forth while animating.
 */
public class JAnimatedProgressBar extends JComponent
{
	int animationPosition = 0;
	int barX = 0;
	int barY = 0;
	int barWidth = 0;
	int barHeight = 0;
	protected Color topColor = ColorUtil.parseColor("009EFF");
	protected Color bottomColor = ColorUtil.parseColor("0049A8");
	protected Color borderColor = ColorUtil.parseColor("8E8F8F");
	private AnimationThread thread = null;
	/**
	 * Set once a listener is on the window, so repeated starts never add a second one.
	 */
	private boolean windowHooked = false;

	public JAnimatedProgressBar()
	{
		super();
		setBorder(new javax.swing.border.LineBorder(borderColor));
		setPreferredSize(new Dimension(200, 16));
	}

	public synchronized void setAnimating(boolean b)
	{
		if (b && thread == null)
		{
			// With no window ancestor yet, the hook is tried again at the next start.
			if (!windowHooked)
			{
				Window w = SwingUtilities.getWindowAncestor(this);
				if (w != null)
				{
					windowHooked = true;
					w.addWindowListener(new AnimatedProgressWindowListener(this));
				}
			}
			thread = new AnimationThread(this);
			thread.setDaemon(true);
			thread.start();
		}
		else if (!b && thread != null)
		{
			thread.requestStop();
			thread = null;
			// Zero width makes paintComponent skip the fill, so the block disappears.
			barWidth = 0;
			repaint();
		}
	}

	public synchronized boolean isAnimating()
	{
		return thread != null;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (barWidth > 0)
		{
			Graphics2D g2 = (Graphics2D) g;
			// Both gradient points share x, so the colour changes only from top to bottom.
			g2.setPaint(new GradientPaint(0, barY, topColor, 0, barY + barHeight, bottomColor));
			g2.fillRect(barX, barY, barWidth, barHeight);
		}
	}
}
