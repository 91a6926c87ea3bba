/*
 * A table header that installs an IxdariaTableHeaderRenderer as its default renderer, and a
 * HeaderBottomBorder given this header with a 1-pixel bottom inset only.
 */
package com.ixdaria.afc.ui.table;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header drawn by IxdariaTableHeaderRenderer, with a line under it.
 */
public class JGradientTableHeader extends JTableHeader
{
	Color borderColor = ColorUtil.parseColor("B1B1B1");

	public JGradientTableHeader(TableColumnModel model)
	{
		super(model);
		setDefaultRenderer(new IxdariaTableHeaderRenderer());
		setBorder(new HeaderBottomBorder(this, 0, 0, 1, 0));
	}
}
