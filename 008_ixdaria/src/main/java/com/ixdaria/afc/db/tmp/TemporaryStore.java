package com.ixdaria.afc.db.tmp;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A SQLite file that holds the temporary tables of a job. Its tables and statements share one
 * connection; callers use it under the store's lock.
 */
public class TemporaryStore
{
	private final File file;
	private Connection connection;
	private int tableCounter = 0;

	protected TemporaryStore(File file, Connection connection)
	{
		this.file = file;
		this.connection = connection;
	}

	/**
	 * Opens (or creates) the store in the given file.
	 */
	public static TemporaryStore open(File file)
	{
		try
		{
			Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
			try (Statement st = c.createStatement())
			{
				st.execute("PRAGMA synchronous=OFF");
				st.execute("PRAGMA journal_mode=MEMORY");
			}
			return new TemporaryStore(file, c);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Cannot open temporary store '" + file + "': " + e.getMessage(), e);
		}
	}

	public File getFile()
	{
		return file;
	}

	public synchronized Connection getConnection()
	{
		if (connection == null)
		{
			throw new IllegalStateException("Temporary store '" + file + "' is closed");
		}
		return connection;
	}

	/**
	 * A table name not used before in this store.
	 */
	synchronized String nextTableName(String prefix)
	{
		return prefix + "_" + (++tableCounter);
	}

	public synchronized void close() throws SQLException
	{
		if (connection != null)
		{
			connection.close();
			connection = null;
		}
	}
}
