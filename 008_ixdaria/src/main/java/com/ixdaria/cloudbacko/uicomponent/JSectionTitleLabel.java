package com.ixdaria.cloudbacko.uicomponent;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * The title of a section of a wizard page, in a larger bold font.
 */
public class JSectionTitleLabel extends JLabel
{
	public JSectionTitleLabel()
	{
		super();
		setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 4f));
	}
}
