package com.ixdaria.afc.ui.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only model backed by a Vector of rows. Every cell refuses edits, and setValueAt ignores
 * any value passed in.
 */
public class VectorTableModel extends AbstractTableModel
{
  protected Vector rows = null;
  protected String[] columnNames;

  public VectorTableModel(String[] paramArrayOfString)
  {
    columnNames = paramArrayOfString;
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

  public String getColumnName(int paramInt)
  {
    if (paramInt < getColumnCount())
      return columnNames[paramInt];
    else
      return "";
  }

  public Object getValueAt(int row, int column)
  {
    if (row < getRowCount())
      return rows.get(row);
    else
      return "";
  }

  public Vector getRows()
  {
    return rows;
  }

  /**
   * Replaces the whole row vector, where null means no rows, and fires a full data-changed event
   * so attached views reload.
   */
  public void setRows(Vector paramVector)
  {
    rows = paramVector;
    fireTableDataChanged();
  }

  public Class getColumnClass(int paramInt)
  {
    return getValueAt(0, paramInt).getClass();
  }

  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  public void setValueAt(Object paramObject, int row, int column)
  {
  }
}
