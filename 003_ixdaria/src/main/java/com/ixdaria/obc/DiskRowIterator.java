/*
 * Walks the store's range iterator over the owner's minKey to maxKey and turns each value node
 * into its row. It records the key and row on the owner, so that remove() can delete the last row
 * returned through the table.
 */
package com.ixdaria.obc;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The rows of a RowIterator's key range, from the table's B+-tree.
 */
class DiskRowIterator implements Iterator
{
	private final RowIterator owner;
	private final Iterator values;

	DiskRowIterator(RowIterator owner)
	{
		this.owner = owner;
		this.values = owner.blockDb.getStore().rangeIterator(owner.minKey, owner.maxKey, owner.excludeSameMaxKey);
	}

	public boolean hasNext()
	{
		return values.hasNext();
	}

	public Object next()
	{
		TreeValueNode tvn = (TreeValueNode) values.next();
		if (tvn == null)
		{
			throw new NoSuchElementException();
		}
		Row row = tvn.getRow();
		owner.currentKey = tvn.getKey();
		owner.currentRow = row;
		return row;
	}

	public void remove()
	{
		if (owner.currentRow == null)
		{
			throw new IllegalStateException("[DiskRowIterator.remove] No current row");
		}
		owner.blockDb.removeRow(owner.currentRow);
		// Clearing the current row makes a second remove before the next call to next fail.
		owner.currentRow = null;
	}
}
