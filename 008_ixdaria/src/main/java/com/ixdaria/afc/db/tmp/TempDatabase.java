/*
 * Opens a SQLite temporary store file as a TempDatabase whose connection does not auto-commit, and
 * runs raw SQL on it.
 */
package com.ixdaria.afc.db.tmp;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** A temporary store in its own file, whose tables commit only when asked (autoCommit false). */
public class TempDatabase extends TemporaryStore
{
	protected TempDatabase(File file, Connection connection)
	{
		super(file, connection);
	}

	public static TempDatabase open(File file, boolean create) throws SQLException
	{
		// Without this check, opening would create an empty database file.
		if (!create && !file.exists())
			throw new SQLException("Temporary database '" + file + "' does not exist");
		TemporaryStore s = TemporaryStore.open(file);
		Connection c = s.getConnection();
		// Changes stay pending until commit is called on this connection.
		c.setAutoCommit(false);
		return new TempDatabase(file, c);
	}

	public void execute(String sql) throws SQLException
	{
		try (Statement st = getConnection().createStatement())
		{
			st.execute(sql);
		}
	}
}
