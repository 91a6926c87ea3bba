/*
 * Opens a SQLite database file, creating its parent folders and a path-keyed tmp_file table, and
 * shares its connection until close, which runs once and then deletes the file.
 */
package com.ixdaria.afc.db.tmp;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A temporary SQLite database of one backup run (the files met so far); deleted on close.
 */
public class TmpDbManager
{
	private final File file;
	private Connection connection;

	private TmpDbManager(File file, Connection connection)
	{
		this.file = file;
		this.connection = connection;
	}

	public static TmpDbManager open(File file) throws SQLException
	{
		file.getParentFile().mkdirs();
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
		try (Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE IF NOT EXISTS tmp_file (path TEXT PRIMARY KEY, size INTEGER)");
		}
		catch (SQLException | RuntimeException e)
		{
			// A failed table creation closes the connection before rethrowing, and a close failure
			// is attached as suppressed.
			try
			{
				c.close();
			}
			catch (SQLException ce)
			{
				e.addSuppressed(ce);
			}
			throw e;
		}
		return new TmpDbManager(file, c);
	}

	public File getFile()
	{
		return file;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public synchronized void close() throws SQLException
	{
		if (connection != null)
		{
			connection.close();
			// Clearing the field makes later close calls do nothing.
			connection = null;
			file.delete();
		}
	}
}
