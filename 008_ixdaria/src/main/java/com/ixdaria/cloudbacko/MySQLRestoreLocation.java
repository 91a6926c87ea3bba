package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.util.HashMap;
import java.util.Map;

/**
 * A MySQL server to restore databases to, and the names they get there (original name to new
 * name; a database not in the map keeps its name).
 */
public class MySQLRestoreLocation extends RestoreLocation2
{
	private String host;
	private String port;
	private String username;
	private String password;
	private String connectionOptions;
	private Map<String, String> databaseNameMap = new HashMap<String, String>();

	@Override
	public String getType()
	{
		return "MySQL";
	}

	/**
	 * connectionOptions are extra JDBC URL parameters ("name=value&..."), or null.
	 */
	public void setServerInfo(String host, String port, String username, String password, String connectionOptions)
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.connectionOptions = connectionOptions;
	}

	public String getHost() { return host; }
	public String getPort() { return port; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getConnectionOptions() { return connectionOptions; }

	public Map<String, String> getDatabaseNameMap()
	{
		return databaseNameMap;
	}

	public void setDatabaseNameMap(Map<String, String> databaseNameMap)
	{
		this.databaseNameMap = databaseNameMap == null ? new HashMap<String, String>() : databaseNameMap;
	}

	/**
	 * The name a backed-up database is restored under.
	 */
	public String getTargetDatabaseName(String originalName)
	{
		String name = databaseNameMap.get(originalName);
		return name == null ? originalName : name;
	}

	/**
	 * A restorer to this server for the backup set, working in workingDir, logging to logger
	 * (may be null).
	 */
	public DatabaseRestorer createRestorer(BackupSet backupSet, String workingDir, RestoreLogger logger)
	{
		return new DatabaseRestorer(this, backupSet, workingDir, logger);
	}
}
