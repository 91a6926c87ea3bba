/*
 * Gives one row through the Iterator interface. The first next() returns it and writes the row and
 * its key into the owning RowIterator, and remove() then deletes that current row from the owner's
 * block database. A null row gives an empty iteration.
 */
package com.ixdaria.obc;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * One row (e.g. a row found in the BlockIndex) as a RowIterator.
 */
class SingleRowIterator implements Iterator
{
	private final RowIterator owner;
	private Row row;
	private boolean done = false;

	SingleRowIterator(RowIterator owner, Row row)
	{
		this.owner = owner;
		this.row = row;
	}

	public boolean hasNext()
	{
		return !done && row != null;
	}

	public Object next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}
		done = true;
		owner.currentRow = row;
		owner.currentKey = row.getKey();
		return row;
	}

	public void remove()
	{
		if (!done || owner.currentRow == null)
		{
			throw new IllegalStateException("[SingleRowIterator.remove] No current row");
		}
		owner.blockDb.removeRow(owner.currentRow);
		owner.currentRow = null;
	}
}
