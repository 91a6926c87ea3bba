/*
 * Binds a table subclass to the cache database and its table name; closing the table runs the
 * subclass's dispose.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.sql.SQLException;

/** A table of the cache's info database. */
public abstract class CacheTable
{
	protected final CacheDatabase database;
	protected final String tableName;

	protected CacheTable(CacheDatabase database, String tableName)
	{
		this.database = database;
		this.tableName = tableName;
	}

	/**
	 * Each subclass decides what closing removes.
	 */
	protected abstract void dispose() throws SQLException;

	public void close() throws SQLException
	{
		dispose();
	}
}
