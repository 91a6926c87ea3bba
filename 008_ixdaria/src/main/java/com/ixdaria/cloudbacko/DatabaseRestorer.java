package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores databases of a MySQL or MariaDB backup set to a server of a MySQL restore location,
 * over JDBC.
 */
public class DatabaseRestorer
{
	/** The file name suffix of a database dump in a backup. */
	public static final String DUMP_SUFFIX = ".sql";

	private final MySQLRestoreLocation location;
	private final BackupSet backupSet;
	private final String workingDir;
	private final RestoreLogger logger;
	private Connection connection;

	public DatabaseRestorer(MySQLRestoreLocation location, BackupSet backupSet, String workingDir, RestoreLogger logger)
	{
		this.location = location;
		this.backupSet = backupSet;
		this.workingDir = workingDir;
		this.logger = logger;
	}

	/**
	 * The database a backed-up dump file holds: its name without the dump suffix.
	 */
	public static String getDatabaseName(String fileName)
	{
		if (fileName != null && fileName.endsWith(DUMP_SUFFIX))
			return fileName.substring(0, fileName.length() - DUMP_SUFFIX.length());
		return fileName;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}

	String getJdbcUrl()
	{
		String url = "jdbc:mysql://" + location.getHost() + ":" + location.getPort() + "/?connectTimeout=30000";
		String options = location.getConnectionOptions();
		return options == null || options.isEmpty() ? url : url + "&" + options;
	}

	/**
	 * Logs in to the server; a refused login or an unreachable server throws the driver's error.
	 */
	public void testConnection() throws SQLException
	{
		getConnection();
		if (logger != null)
			logger.logInfo("[DatabaseRestorer] Connected to " + location.getType() + " server " + location.getHost() + ":" + location.getPort()
				+ " for backup set " + (backupSet == null ? "" : backupSet.getName()), "DatabaseRestorer");
	}

	/**
	 * The databases of the server.
	 */
	public List<String> listDatabaseNames() throws SQLException
	{
		List<String> names = new ArrayList<String>();
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SHOW DATABASES"))
		{
			while (rs.next())
				names.add(rs.getString(1));
		}
		return names;
	}

	private Connection getConnection() throws SQLException
	{
		if (connection == null || connection.isClosed())
			connection = DriverManager.getConnection(getJdbcUrl(), location.getUsername(), location.getPassword());
		return connection;
	}

	public void close()
	{
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (SQLException e)
			{
				// already gone
			}
			connection = null;
		}
	}
}
