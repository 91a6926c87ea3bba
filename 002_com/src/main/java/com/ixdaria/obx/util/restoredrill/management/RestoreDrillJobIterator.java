package com.ixdaria.obx.util.restoredrill.management;

import java.util.Iterator;
import java.util.List;

/**
 * Walks the rows of a restore drill job query.
 */
public class RestoreDrillJobIterator
{
	private final Iterator<RestoreDrillJob.Row> rows;

	public RestoreDrillJobIterator(List<RestoreDrillJob.Row> rows)
	{
		this.rows = rows.iterator();
	}

	public boolean hasNext()
	{
		return rows.hasNext();
	}

	public RestoreDrillJob.Row nextRow()
	{
		return rows.next();
	}
}
