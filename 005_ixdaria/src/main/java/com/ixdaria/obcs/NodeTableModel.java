/*
 * Replaces its whole node list through setNodes, which fires a data-changed event, and reads every
 * row straight from that list; cells other than column 0 are "".
 */
package com.ixdaria.obcs;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * A table of tree nodes, one a row, shown by their text in the first column.
 */
public class NodeTableModel<T> extends AbstractTableModel
{
	private final String[] columnNames;
	private ArrayList<T> nodes = new ArrayList<T>();

	public NodeTableModel(String[] columnNames)
	{
		this.columnNames = columnNames;
	}

	public void setNodes(ArrayList<T> nodes)
	{
		// The caller's own list is kept, not copied, so changes made to it later reach the rows
		// without any event.
		this.nodes = nodes;
		fireTableDataChanged();
	}

	public T getNode(int row)
	{
		return nodes.get(row);
	}

	@Override
	public int getRowCount()
	{
		return nodes.size();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return column == 0 ? String.valueOf(nodes.get(row)) : "";
	}
}
