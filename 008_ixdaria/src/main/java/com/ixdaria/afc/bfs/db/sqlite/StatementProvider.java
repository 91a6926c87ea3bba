package com.ixdaria.afc.bfs.db.sqlite;

/**
 * A query whose statement depends on the request (P): it hands out the statement that answers a
 * request with records of type R.
 */
public abstract class StatementProvider<R, P> extends SqliteQuery
{
	public abstract PreparedStatementQuery<R, P> getStatement(P requestObj);
}
