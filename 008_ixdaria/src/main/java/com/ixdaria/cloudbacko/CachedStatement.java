package com.ixdaria.cloudbacko;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** One SQL statement prepared once per connection and reused: prepare takes it (a second user while it is taken gets a statement of its own), release gives it back. */
public class CachedStatement
{
	private final String sql;
	private Connection connection;
	private PreparedStatement cached;
	private boolean inUse = false;

	public CachedStatement(String sql)
	{
		this.sql = sql;
	}

	public synchronized PreparedStatement prepare(Connection c) throws SQLException
	{
		if (inUse)
			return c.prepareStatement(sql);
		if (cached == null || connection != c || cached.isClosed())
		{
			close();
			cached = c.prepareStatement(sql);
			connection = c;
		}
		inUse = true;
		return cached;
	}

	public synchronized void release(PreparedStatement ps) throws SQLException
	{
		if (ps == cached)
		{
			ps.clearParameters();
			inUse = false;
		}
		else
			ps.close();
	}

	public synchronized void close() throws SQLException
	{
		if (cached != null)
		{
			cached.close();
			cached = null;
		}
		inUse = false;
	}
}
