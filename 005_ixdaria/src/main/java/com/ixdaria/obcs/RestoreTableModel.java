package com.ixdaria.obcs;

/**
 * A table of tree nodes, one a row, whose cells hold the node itself for a node renderer to draw.
 */
public class RestoreTableModel<T> extends NodeTableModel<T>
{
	public RestoreTableModel(String[] columnNames)
	{
		super(columnNames);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return getNode(row);
	}
}
