package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.table.VectorTableModel;

import java.util.Collections;
import java.util.Vector;

public class SortableTableModel extends VectorTableModel
{
	public SortableTableModel( String[] columnNames )
	{
		super( columnNames );
	}

	/**
	 * Sort the list of objects before applying the objects to the table rows
	 */
	public void setRows( Vector v )
	{
		// Sorts the caller's vector in place with NameComparator before the base model takes it.
		Collections.sort( v, new NameComparator( this ) );
		super.setRows( v );
	}
}
