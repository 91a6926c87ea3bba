/*
 * Supplies a condition with one placeholder and binds the chunk id of a CachedDataByIdParam to it.
 * Any other parameter type fails the cast.
 */
package com.ixdaria.obx.core.restore.file.io.db.tmp;

import com.ixdaria.afc.db.tmp.TableQuery;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Finds the slot that holds a chunk.
 */
public class CachedDataByIdQuery extends TableQuery
{
	@Override
	protected String getCondition()
	{
		return "chunkId = ?";
	}

	@Override
	protected void bind(PreparedStatement ps, Object param) throws SQLException
	{
		ps.setString(1, ((CachedDataByIdParam) param).chunkId);
	}
}
