/*
 * Adapts a list of job rows to RowIterator. The list's iterator is taken once at construction, so
 * calling nextRow past the end throws NoSuchElementException.
 */
package com.ixdaria.obx.util.restoredrill.management;

import java.util.Iterator;
import java.util.List;

/**
 * Walks the rows of a restore drill job query.
 */
public class RestoreDrillJobIterator implements RowIterator
{
	private final Iterator<RestoreDrillJob.Row> rows;

	public RestoreDrillJobIterator(List<RestoreDrillJob.Row> rows)
	{
		this.rows = rows.iterator();
	}

	@Override
	public boolean hasNext()
	{
		return rows.hasNext();
	}

	@Override
	public RestoreDrillJob.Row nextRow()
	{
		return rows.next();
	}
}
