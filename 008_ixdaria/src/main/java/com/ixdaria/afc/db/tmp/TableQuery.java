package com.ixdaria.afc.db.tmp;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A lookup on a temporary table: the SQL that follows <code>WHERE</code> (with its
 * <code>ORDER BY</code>) and how a parameter object binds to its <code>?</code> marks. The first
 * matching row is the result.
 */
public abstract class TableQuery
{
	protected abstract String getCondition();

	protected abstract void bind(PreparedStatement ps, Object param) throws SQLException;

	public void close()
	{
	}
}
