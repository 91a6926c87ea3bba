package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.db.sqlite.filter.SqlFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions that the items of a restore must all meet.
 */
public class ItemFilter
{
	private List<SqlFilter> criteria = new ArrayList<SqlFilter>();

	public void setCriteria(List<SqlFilter> criteria)
	{
		this.criteria = criteria;
	}
}
