package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.afc.db.tmp.TempDatabase;

import java.sql.Connection;
import java.sql.SQLException;

/** The info database of the BAK-file cache: its tables share one connection, committed on request. */
public class CacheDatabase
{
	private final TempDatabase db;
	private final boolean debug;

	public CacheDatabase(TempDatabase db, boolean debug)
	{
		this.db = db;
		this.debug = debug;
	}

	public Connection getConnection()
	{
		return db.getConnection();
	}

	/** The transaction that the tables' changes are in (the connection's current one). */
	public Connection getTransaction()
	{
		return db.getConnection();
	}

	public synchronized void commit(Connection transaction) throws SQLException
	{
		transaction.commit();
	}

	public void createTable(String name, String ddl) throws SQLException
	{
		if (debug)
			System.out.println("[CacheDatabase] create " + name + " (" + ddl + ")");
		db.execute("CREATE TABLE IF NOT EXISTS " + name + " (" + ddl + ")");
		db.getConnection().commit();
	}

	public void dropTable(String name) throws SQLException
	{
		db.execute("DROP TABLE IF EXISTS " + name);
		db.getConnection().commit();
	}

	public void close() throws SQLException
	{
		db.close();
	}
}
