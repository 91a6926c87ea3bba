package com.ixdaria.afc.ui.lnf;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button of the scroll bars: a thin outline, with an inner frame while the mouse is over it.
 */
public class IxdariaArrowButton extends BasicArrowButton
{
	Color borderColor = ColorUtil.parseColor("A5ACB2");
	Color disabledBorderColor = ColorUtil.parseColor("C9C9C9");
	Color innerBorderColor = ColorUtil.parseColor("FFFFFF");
	Color rolloverInnerBorderColor = ColorUtil.parseColor("7DA2CE");

	public IxdariaArrowButton(int direction)
	{
		super(direction);
		setRolloverEnabled(true);
		setBorder(new ArrowButtonBorder(this, 1, 1, 1, 1));
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(16, 16);
	}
}
