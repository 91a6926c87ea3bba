package com.ixdaria.afc.bfs.db.sqlite.filter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Extra conditions on an index query (e.g. only the data of one destination). The condition is
 * appended to the query's WHERE clause with the query's aliases for the tables it names, and its
 * parameters are bound after the query's own.
 */
public interface QueryFilter
{
	/**
	 * @param tableAliases the alias of each table in the query, by table name
	 * @param and          whether the condition follows others (starts with " AND ")
	 */
	String buildCondition(Constant.TYPE type, java.util.Map<String, String> tableAliases, boolean and);

	/**
	 * Binds the condition's parameters from index on; the name tells which statement it is for.
	 */
	void bindParameters(Constant.TYPE type, String name, PreparedStatement ps, int index) throws SQLException;
}
