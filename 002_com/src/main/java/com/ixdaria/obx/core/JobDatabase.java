/*
 * Adds an info table to the restore drill database: once the parent has opened the connection, a
 * getInfoTableClass instance is built through its no-argument constructor and initialized on it.
 */
package com.ixdaria.obx.core;

import java.sql.SQLException;

/**
 * A job database with an info table (its version and the like).
 */
public abstract class JobDatabase extends RestoreDrillDatabase
{
	protected final InfoTable jobInfoTable;

	protected JobDatabase(String sPath) throws SQLException
	{
		super(sPath);
		InfoTable t;
		try
		{
			t = getInfoTableClass().getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new SQLException("Cannot create info table " + getInfoTableClass().getName(), e);
		}
		t.init(connection);
		jobInfoTable = t;
	}

	protected abstract Class<? extends InfoTable> getInfoTableClass();
}
