package com.ixdaria.afc.ui;

import com.ixdaria.afc.ui.table.JGradientTableHeader;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the application widget set, with the gradient header.
 */
public class JIxdariaTable extends JTable
{
	public JIxdariaTable()
	{
		super();
		setTableHeader(new JGradientTableHeader(getColumnModel()));
		setRowHeight(20);
		setFillsViewportHeight(true);
	}

	/**
	 * Draws every cell with the given renderer.
	 */
	public void setCellRenderer(TableCellRenderer renderer)
	{
		setDefaultRenderer(Object.class, renderer);
	}
}
