package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A line of text that scrolls to the left or the right ("scroll-left", "scroll-right"), or stands
 * still for any other direction.
 */
public class Marquee extends JPanel
{
	Color borderColor = ColorUtil.parseColor("B1B1B1");
	String direction = "scroll-left";
	MarqueeTextPanel jMarqueeTextPanel = new MarqueeTextPanel();
	private MarqueeScroller scroller = null;

	public Marquee()
	{
		super(new BorderLayout());
		setBorder(new MarqueeBorder(this, 2, 4, 2, 4));
		add(jMarqueeTextPanel, BorderLayout.CENTER);
	}

	public void setText(String text)
	{
		jMarqueeTextPanel.text = (text == null ? "" : text);
		jMarqueeTextPanel.scrollOffset = 0;
		jMarqueeTextPanel.repaint();
	}

	public String getText()
	{
		return jMarqueeTextPanel.text;
	}

	/**
	 * Shows a text with its alignment (SwingConstants LEFT, CENTER or RIGHT) and animation
	 * ("scroll-left", "scroll-right", or none), scrolling at once when it is animated.
	 */
	public void showText(String text, int align, String animation)
	{
		setText(text);
		setDirection(animation);
		if (align == SwingConstants.RIGHT)
			jMarqueeTextPanel.scrollOffset = Math.max(0, jMarqueeTextPanel.getWidth() - jMarqueeTextPanel.getTextWidth());
		else if (align == SwingConstants.CENTER)
			jMarqueeTextPanel.scrollOffset = Math.max(0, (jMarqueeTextPanel.getWidth() - jMarqueeTextPanel.getTextWidth()) / 2);
		if ("scroll-left".equals(animation) || "scroll-right".equals(animation))
			start();
		else
			pause();
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}

	/**
	 * Starts scrolling, once.
	 */
	public synchronized void start()
	{
		if (scroller == null)
		{
			scroller = new MarqueeScroller(this);
			scroller.setDaemon(true);
			scroller.launch();
		}
		scroller.paused = false;
	}

	public synchronized void pause()
	{
		if (scroller != null)
			scroller.pause();
	}

	public synchronized void stop()
	{
		if (scroller != null)
		{
			scroller.terminate();
			scroller = null;
		}
	}

	/**
	 * The text, drawn at its scroll offset.
	 */
	class MarqueeTextPanel extends JPanel
	{
		String text = "";
		int scrollOffset = 0;

		MarqueeTextPanel()
		{
			setOpaque(false);
			setPreferredSize(new Dimension(200, 18));
		}

		int getTextWidth()
		{
			return getFontMetrics(getFont()).stringWidth(text);
		}

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.setColor(getForeground());
			g.drawString(text, scrollOffset, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
		}
	}
}
