package com.ixdaria.obx.core.restore.file.io.db.tmp;

import com.ixdaria.afc.db.tmp.TableQuery;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Finds a free slot (no more reads) of a cache group, lowest offset first.
 */
public class FreeCachedDataQuery extends TableQuery
{
	@Override
	protected String getCondition()
	{
		return "cacheGroup = ? AND refCount = 0 ORDER BY offset";
	}

	@Override
	protected void bind(PreparedStatement ps, Object param) throws SQLException
	{
		ps.setInt(1, ((FreeCachedDataParam) param).cacheGroup);
	}
}
