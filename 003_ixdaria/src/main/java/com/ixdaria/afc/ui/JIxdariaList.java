/*
 * A JList that installs its own cell renderer in both constructors. The renderer lets
 * DefaultListCellRenderer fill in each item, records whether that item is selected, and gives it a
 * new ListCellBorder built with this renderer and padding of 1, 2, 1, 2.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List of the application widget set: the selected item is framed.
 */
public class JIxdariaList extends JList
{
	public JIxdariaList()
	{
		super();
		setCellRenderer(new IxdariaListCellRenderer());
	}

	public JIxdariaList(ListModel model)
	{
		super(model);
		setCellRenderer(new IxdariaListCellRenderer());
	}

	/**
	 * Draws an item, framed when selected.
	 */
	public static class IxdariaListCellRenderer extends DefaultListCellRenderer
	{
		boolean selected = false;
		Color selectedBorderColor = ColorUtil.parseColor("7DA2CE");

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Passes false for cellHasFocus, so no focus border is requested; the border set two
			// lines below replaces whatever border the base call left.
			super.getListCellRendererComponent(list, value, index, isSelected, false);
			// Kept on the renderer, which the border below is given, for the item being drawn now.
			selected = isSelected;
			setBorder(new ListCellBorder(this, 1, 2, 1, 2));
			return this;
		}
	}
}
