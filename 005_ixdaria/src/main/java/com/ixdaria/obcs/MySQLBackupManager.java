package com.ixdaria.obcs;

import com.ixdaria.cloudbacko.DatabaseRestorer;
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
 * The source of a MySQL backup set: a MySQL (or MariaDB) server reached over JDBC, whose
 * databases are the items that can be backed up.
 */
public class MySQLBackupManager extends BackupManager
{
	private final ServerConnectionInfo connection;

	private boolean informationSchemaVisible;

	public MySQLBackupManager(BackupSet backupSet, ServerConnectionInfo connection)
	{
		super(backupSet);
		this.connection = connection;
	}

	public static boolean isPerformanceSchema(String name)
	{
		return "performance_schema".equalsIgnoreCase(name);
	}

	public static boolean isInformationSchema(String name)
	{
		return "information_schema".equalsIgnoreCase(name);
	}

	/**
	 * The database a backed-up dump file holds: its name without ".sql".
	 */
	public static String getDatabaseName(String fileName)
	{
		return DatabaseRestorer.getDatabaseName(fileName);
	}

	/**
	 * The shown name of a database's dump file: the database's name.
	 */
	public static String formatDatabaseName(String fileName)
	{
		return getDatabaseName(fileName);
	}

	/**
	 * Whether a backed-up entry is a database's dump: a ".sql" file right under the set's top
	 * folder ("MySQL/sales.sql"), whatever its file system object type.
	 */
	public static boolean isDatabaseNode(String type, byte fileSystemObjectType, String fullPath)
	{
		int slash = fullPath == null ? -1 : fullPath.indexOf('/');
		return !"T".equals(type) && slash > 0 && slash == fullPath.lastIndexOf('/') && fullPath.endsWith(".sql");
	}

	/**
	 * Whether the explorer shows information_schema (it is hidden by default).
	 */
	public boolean isInformationSchemaVisible()
	{
		return informationSchemaVisible;
	}

	public void setInformationSchemaVisible(boolean visible)
	{
		this.informationSchemaVisible = visible;
	}

	/**
	 * The databases of the server, by name.
	 */
	@Override
	public ArrayList<String> getBackupSetItem() throws SQLException
	{
		String url = "jdbc:mysql://" + connection.getHost() + ":" + connection.getPort() + "/?connectTimeout=30000";
		ArrayList<String> names = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(url, connection.getUsername(), connection.getPassword());
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery("SHOW DATABASES"))
		{
			while (rs.next())
				names.add(rs.getString(1));
		}
		return names;
	}
}
