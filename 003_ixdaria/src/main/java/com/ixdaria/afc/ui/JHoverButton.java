package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A text and icon that act as a link button: underlined while the mouse is over it, and a click
 * (press and release over it) runs onClick, onAction and doAction, whichever a subclass fills in.
 */
public class JHoverButton extends JLabel
{
	boolean hovered = false;
	boolean pressed = false;
	protected boolean hoverEffectEnabled = true;
	protected Color textColor = ColorUtil.parseColor("000000");
	protected Color hoverTextColor = ColorUtil.parseColor("0066CC");

	public JHoverButton()
	{
		this("", null);
	}

	public JHoverButton(String text, Icon icon)
	{
		super(text, icon, JLabel.LEFT);
		setForeground(textColor);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new HoverButtonMouseListener(this));
	}

	public boolean isHoverEffectEnabled()
	{
		return hoverEffectEnabled;
	}

	public void setHoverEffectEnabled(boolean b)
	{
		hoverEffectEnabled = b;
	}

	public void setTextColor(Color c)
	{
		textColor = c;
		setForeground(c);
	}

	public void updateUI()
	{
		super.updateUI();
		if (textColor != null)
			setForeground(hovered ? hoverTextColor : textColor);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (hovered && getText() != null && getText().length() > 0)
		{
			// underline the text while hovered
			int x = getInsets().left + (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap());
			int y = getHeight() / 2 + g.getFontMetrics().getAscent() / 2 + 1;
			g.setColor(getForeground());
			g.drawLine(x, y, x + g.getFontMetrics().stringWidth(getText()), y);
		}
	}

	void fireClick(MouseEvent e)
	{
		onClick(e);
		onAction();
		doAction();
	}

	protected void onClick(MouseEvent e)
	{
	}

	protected void onAction()
	{
	}

	public void doAction()
	{
	}
}
