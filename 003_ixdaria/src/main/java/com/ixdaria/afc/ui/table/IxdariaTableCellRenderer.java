/*
 * A table cell renderer that lets DefaultTableCellRenderer fill in the text and colours. It then
 * replaces the border with a CellSeparatorBorder given the renderer, with 4 pixels of padding on
 * the left and right.
 */
package com.ixdaria.afc.ui.table;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell with a separator line on its left.
 */
public class IxdariaTableCellRenderer extends DefaultTableCellRenderer
{
	Color separatorColor = ColorUtil.parseColor("EBEBEB");

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// hasFocus is passed as false, so the base class never applies its focus border.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		setBorder(new CellSeparatorBorder(this, 0, 4, 0, 4));
		return this;
	}
}
