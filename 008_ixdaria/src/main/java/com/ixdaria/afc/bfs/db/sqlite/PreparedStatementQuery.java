package com.ixdaria.afc.bfs.db.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement on the index: how a parameter object binds to it and how a result row becomes
 * a record (R). The statement is prepared once per connection and kept until {@link #close()}.
 */
public abstract class PreparedStatementQuery<R, P>
{
	protected final String query;

	private Connection connection = null;

	private PreparedStatement statement = null;

	protected PreparedStatementQuery(String query)
	{
		this.query = query;
	}

	public abstract void setParameters(PreparedStatement ps, P param) throws SQLException;

	public abstract R readRow(ResultSet rs, String backupJob, String backupSet) throws SQLException;

	/**
	 * Runs the statement on the connection for a parameter: the records of its rows, in order.
	 * backupJob and backupSet are handed to each record.
	 */
	public synchronized List<R> execute(Connection c, P param, String backupJob, String backupSet) throws SQLException
	{
		if (statement == null || connection != c)
		{
			close();
			statement = c.prepareStatement(query);
			connection = c;
		}
		statement.clearParameters();
		setParameters(statement, param);
		List<R> rows = new ArrayList<R>();
		try (ResultSet rs = statement.executeQuery())
		{
			while (rs.next())
			{
				rows.add(readRow(rs, backupJob, backupSet));
			}
		}
		return rows;
	}

	public synchronized void close()
	{
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				// the statement is dropped anyway
			}
			statement = null;
			connection = null;
		}
	}

	@Override
	public String toString()
	{
		return query;
	}
}
