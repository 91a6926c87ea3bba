package com.ixdaria.cloudbacko.ui;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The table beside a backup-source or restore tree that lists the items of the node chosen in
 * the tree.
 */
public class RestoreItemTable extends JTable
{
	public RestoreItemTable()
	{
		super(new DefaultTableModel());
	}
}
