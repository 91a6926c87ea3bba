/*
 * Keeps items and their rows of cell values in two lists in step, so table row n is items.get(n)
 * shown by values.get(n); addItem and clear change both lists and fire the matching table event.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of items, one a row, each with the values of its columns.
 */
public class ItemTableModel<T> extends AbstractTableModel
{
	private final String[] columnNames;
	private final List<T> items = new ArrayList<T>();
	private final List<Object[]> values = new ArrayList<Object[]>();

	public ItemTableModel(String[] columnNames)
	{
		this.columnNames = columnNames;
	}

	public void clear()
	{
		items.clear();
		values.clear();
		fireTableDataChanged();
	}

	public void addItem(T item, Object[] row)
	{
		items.add(item);
		values.add(row);
		// The new row is the last one: a third item added becomes row 2.
		fireTableRowsInserted(items.size() - 1, items.size() - 1);
	}

	public T getItem(int row)
	{
		return items.get(row);
	}

	@Override
	public int getRowCount()
	{
		return items.size();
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
		Object[] v = values.get(row);
		// Cells past the end of a short row show "", e.g. column 2 of a row given only two values.
		return column < v.length ? v[column] : "";
	}
}
