package com.ixdaria.obx.core.restore.file.io.db.tmp;

import com.ixdaria.afc.db.tmp.TableQuery;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Finds the slot at the end of a cache group.
 */
public class LastCachedDataQuery extends TableQuery
{
	@Override
	protected String getCondition()
	{
		return "cacheGroup = ? ORDER BY offset DESC";
	}

	@Override
	protected void bind(PreparedStatement ps, Object param) throws SQLException
	{
		ps.setInt(1, ((LastCachedDataParam) param).cacheGroup);
	}
}
