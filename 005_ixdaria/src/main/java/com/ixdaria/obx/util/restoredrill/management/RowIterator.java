package com.ixdaria.obx.util.restoredrill.management;

/**
 * Walks the rows of a restore drill job table.
 */
public interface RowIterator
{
	public boolean hasNext();

	public Object nextRow();
}
