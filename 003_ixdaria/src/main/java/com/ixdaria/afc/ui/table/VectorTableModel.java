/*
 * A read-only Swing table model that takes its column names from a fixed array and its rows from a
 * Vector. setRows swaps in a new Vector and notifies any listening tables.
 */
package com.ixdaria.afc.ui.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class VectorTableModel extends AbstractTableModel
{
  protected Vector rows = null;
  protected String[] columnNames;

  public VectorTableModel(String[] columnNames)
  {
    this.columnNames = columnNames;
  }

  public int getColumnCount()
  {
    if (columnNames == null) return 0;
    return columnNames.length;
  }

  public int getRowCount()
  {
    if (rows == null) return 0;
    return rows.size();
  }

  public String getColumnName(int column)
  {
    if (column < getColumnCount())
      return columnNames[column];
    else
      return "";
  }

  public Object getValueAt(int row, int column)
  {
    // Past the last row, or when no rows are set, this returns an empty string instead of
    // throwing. The column argument is not consulted.
    if (row < getRowCount())
      return rows.get(row);
    else
      return "";
  }

  public Vector getRows()
  {
    return rows;
  }

  public void setRows(Vector rows)
  {
    this.rows = rows;
    fireTableDataChanged();
  }

  public Class getColumnClass(int column)
  {
    // With no rows, the probe of row 0 gets an empty string, so the class reported is String.
    return getValueAt(0, column).getClass();
  }

  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  public void setValueAt(Object value, int row, int column)
  {
  }
}
