package com.ixdaria.obcs;

import com.ixdaria.cloudbacko.core.backup.file.SourceFile;
import com.ixdaria.obx.core.backup.file.BackupManager;
import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The source of a PostgreSQL backup set: a PostgreSQL server reached over JDBC, whose databases
 * are the items that can be backed up.
 */
public class PostgreSQLBackupManager extends BackupManager implements SourceFile
{
	private final ServerConnectionInfo connection;

	public PostgreSQLBackupManager(BackupSet backupSet, ServerConnectionInfo connection)
	{
		super(backupSet);
		this.connection = connection;
	}

	/**
	 * The template databases, which are not backed up.
	 */
	public static boolean isSystemSchema(String name)
	{
		return "template0".equals(name) || "template1".equals(name);
	}

	/**
	 * The name a backed-up entry at a path with '/' separators shows under: a dump its database's.
	 */
	public static String getFileName(String unifiedPath)
	{
		return toSourceName(unifiedPath.substring(unifiedPath.lastIndexOf('/') + 1));
	}

	/**
	 * The database a backed-up dump file holds: its name without ".sql".
	 */
	public static String toSourceName(String fileName)
	{
		return MySQLBackupManager.getDatabaseName(fileName);
	}

	/**
	 * Whether a backed-up entry is a database's dump ("PostgreSQL/sales.sql").
	 */
	public static boolean isDumpFile(String type, byte fileSystemObjectType, String fullPath)
	{
		return MySQLBackupManager.isDatabaseNode(type, fileSystemObjectType, fullPath);
	}

	@Override
	public ArrayList<String> getBackupSetItem() throws SQLException
	{
		return getSelectedNames();
	}

	/**
	 * The databases of the server that accept connections, by name.
	 */
	@Override
	public ArrayList<String> getSelectedNames() throws SQLException
	{
		String url = "jdbc:postgresql://" + connection.getHost() + ":" + connection.getPort() + "/postgres";
		ArrayList<String> names = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(url, connection.getUsername(), connection.getPassword());
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery("SELECT datname FROM pg_database WHERE datallowconn ORDER BY datname"))
		{
			while (rs.next())
				names.add(rs.getString(1));
		}
		return names;
	}
}
