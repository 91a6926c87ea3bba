package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JHoverButton;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;

/**
 * A caption with an icon in the header bar of the main frame (Save, Quit).
 */
public class JMainHeaderCtrlButton extends JHoverButton
{
	public JMainHeaderCtrlButton()
	{
		super("", null);
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
	}

	public void setCaption(String caption)
	{
		setText(caption);
	}

	public void setCaptionIcon(Icon icon)
	{
		setIcon(icon);
	}

	public void setCaptionColor(Color c)
	{
		setTextColor(c);
	}
}
