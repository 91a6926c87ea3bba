package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;

import javax.swing.JCheckBox;

/**
 * Check box with a fourth, partly checked state beside checked, unchecked and disabled: a tree
 * folder some of whose children are picked.
 */
public class JIxdaria4StatesCheckBox extends JCheckBox
{
	boolean enabled = true;
	Color borderColor = ColorUtil.parseColor("1C5180");
	Color disabledBorderColor = ColorUtil.parseColor("C9C9C9");
	protected boolean partial = false;

	public JIxdaria4StatesCheckBox()
	{
		this("");
	}

	public JIxdaria4StatesCheckBox(String text)
	{
		super(text);
		setOpaque(false);
	}

	public boolean isChecked()
	{
		return isSelected() && !partial;
	}

	public boolean isPartial()
	{
		return partial;
	}

	/**
	 * Fully checked or unchecked; either clears the partial state.
	 */
	public void setSelectedState(boolean selected)
	{
		partial = false;
		setSelected(selected);
	}

	public void setChecked(boolean checked)
	{
		setSelectedState(checked);
	}

	public void setPartial()
	{
		partial = true;
		setSelected(true);
	}

	public void setEnabled(boolean b)
	{
		enabled = b;
		super.setEnabled(b);
	}
}
