/*
 * Stores name-value text pairs in one table on the connection handed to init, which must run
 * before getValue or insertInfo; getTableName lets a subclass keep its pairs in another table.
 */
package com.ixdaria.obx.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A name-value table of facts about a database (its version and the like).
 */
public class InfoTable
{
	private Connection connection;

	public String getTableName()
	{
		return "info";
	}

	public void init(Connection c) throws SQLException
	{
		this.connection = c;
		try (Statement s = c.createStatement())
		{
			// IF NOT EXISTS lets init run again on a database that already has the table.
			s.executeUpdate("CREATE TABLE IF NOT EXISTS " + getTableName() + " (name TEXT PRIMARY KEY, value TEXT)");
		}
	}

	public synchronized String getValue(String name) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement("SELECT value FROM " + getTableName() + " WHERE name = ?"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public synchronized void insertInfo(String name, String value) throws SQLException
	{
		// INSERT OR REPLACE on the primary key overwrites an existing name, so each name holds at
		// most one value.
		try (PreparedStatement ps = connection.prepareStatement("INSERT OR REPLACE INTO " + getTableName() + " (name, value) VALUES (?, ?)"))
		{
			ps.setString(1, name);
			ps.setString(2, value);
			ps.executeUpdate();
		}
	}
}
