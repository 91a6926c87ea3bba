package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JHoverButton;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * A small icon button of the main frame; its text is shown as the tool tip.
 */
public class JMainCtrlIcon extends JHoverButton
{
	public JMainCtrlIcon(Icon icon, String toolTip)
	{
		super("", icon);
		setToolTipText(toolTip);
		setHorizontalAlignment(SwingConstants.CENTER);
		setPreferredSize(new Dimension(26, 26));
	}
}
