/*
 * Combines filters so that all must hold: accept tries them in the given order and stops at the
 * first one that rejects.
 */
package com.ixdaria.afc.bfs.db.sqlite.filter;

import com.ixdaria.afc.bfs.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions on the entries of a backup index that must all hold.
 */
public class FilterGroup implements SqlFilter
{
	private final List<SqlFilter> filters;

	public FilterGroup(SqlFilter... filters)
	{
		// The varargs are copied into a mutable list, and getFilters returns that live list, so
		// filters added through it take effect in accept. With no filters, every entry is
		// accepted.
		this.filters = new ArrayList<SqlFilter>(Arrays.asList(filters));
	}

	public List<SqlFilter> getFilters()
	{
		return filters;
	}

	@Override
	public boolean accept(FileEntry entry)
	{
		for (SqlFilter f : filters)
		{
			if (!f.accept(entry))
			{
				return false;
			}
		}
		return true;
	}
}
