/*
 * Opens a SQLite file, creating its parent folders, and creates the job table chosen by
 * getJobClass. All reads and writes then go through that one connection in synchronized methods.
 * Row reads go through query, which sorts by start_time, so the lookups that return one row choose
 * by that order. The mark methods read a row by its key fields and write it back through update.
 */
package com.ixdaria.obx.core;

import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJobIterator;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillMode;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQLite database that keeps the restore drill job table.
 */
public class RestoreDrillDatabase
{
	protected final Connection connection;

	protected final RestoreDrillJob jobTable;

	public RestoreDrillDatabase(String sPath) throws SQLException
	{
		File f = new File(sPath);
		// The absolute file's parent is null only for a filesystem root; making the folders lets
		// the driver create a new database file in a folder that does not exist yet.
		if (f.getAbsoluteFile().getParentFile() != null)
		{
			f.getAbsoluteFile().getParentFile().mkdirs();
		}
		connection = DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath());
		try
		{
			// The table object is built reflectively, so a subclass changes the table by returning
			// its own class from getJobClass, which needs a no-argument constructor.
			jobTable = getJobClass().getDeclaredConstructor().newInstance();
			jobTable.create(connection);
		}
		catch (ReflectiveOperationException e)
		{
			// Each failure path closes the connection before rethrowing, so a failed constructor
			// leaves no database file open.
			connection.close();
			throw new SQLException("Cannot create job table " + getJobClass().getName(), e);
		}
		catch (SQLException | RuntimeException e)
		{
			connection.close();
			throw e;
		}
	}

	/**
	 * The class of the job table.
	 */
	protected Class<? extends RestoreDrillJob> getJobClass()
	{
		return RestoreDrillJob.class;
	}

	private String table()
	{
		return jobTable.getTableName();
	}

	public synchronized void insert(RestoreDrillJob.Row r) throws SQLException
	{
		jobTable.insert(connection, r);
	}

	public synchronized void update(RestoreDrillJob.Row r) throws SQLException
	{
		jobTable.update(connection, r);
	}

	private List<RestoreDrillJob.Row> query(String where, Object... params) throws SQLException
	{
		List<RestoreDrillJob.Row> rows = new ArrayList<RestoreDrillJob.Row>();
		// The table name comes from the job table object because it cannot be a bound parameter;
		// params[i] binds to placeholder i+1, and rows come back oldest start_time first.
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + RestoreDrillJob.COLUMNS + " FROM " + table()
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY start_time"))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					rows.add(jobTable.read(rs));
				}
			}
		}
		return rows;
	}

	public synchronized RestoreDrillJobIterator getAllJobs() throws SQLException
	{
		return new RestoreDrillJobIterator(query(null));
	}

	public synchronized RestoreDrillJobIterator getJobsByUser(String sUserID) throws SQLException
	{
		return new RestoreDrillJobIterator(query("user_id = ?", sUserID));
	}

	public synchronized RestoreDrillJobIterator getJobsByMode(RestoreDrillMode mode) throws SQLException
	{
		return new RestoreDrillJobIterator(query("mode = ?", mode.name()));
	}

	/**
	 * The latest job of a backup set at a destination, or null.
	 */
	public synchronized RestoreDrillJob.Row getJob(String sUserID, String sBackupSetID, String sDestID) throws SQLException
	{
		List<RestoreDrillJob.Row> rows = query("user_id = ? AND backup_set_id = ? AND dest_id = ?", sUserID, sBackupSetID, sDestID);
		// The sort is ascending, so the last row is the latest: start times 100 and 250 give the
		// row of 250.
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	public synchronized RestoreDrillJob.Row getJob(String sUserID, String sBackupSetID, String sDestID, long lStartTime) throws SQLException
	{
		List<RestoreDrillJob.Row> rows = query("user_id = ? AND backup_set_id = ? AND dest_id = ? AND start_time = ?", sUserID, sBackupSetID, sDestID,
				lStartTime);
		// If several rows share the same keys and start time, only the first one is returned.
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Deletes the jobs of a user, of a backup set (destination null) or of one destination.
	 */
	public synchronized int delete(String sUserID, String sBackupSetID, String sDestID) throws SQLException
	{
		// With set "S" and destination null the statement is DELETE ... WHERE user_id = ? AND
		// backup_set_id = ?, binding two values; a null set with a destination filters on user and
		// dest_id only. It returns the deleted count.
		String where = "user_id = ?" + (sBackupSetID != null ? " AND backup_set_id = ?" : "") + (sDestID != null ? " AND dest_id = ?" : "");
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table() + " WHERE " + where))
		{
			int i = 1;
			ps.setString(i++, sUserID);
			if (sBackupSetID != null)
				ps.setString(i++, sBackupSetID);
			if (sDestID != null)
				ps.setString(i, sDestID);
			return ps.executeUpdate();
		}
	}

	public synchronized void markReportSent(String sUserID, String sBackupSetID, String sDestID, long lStartTime) throws SQLException
	{
		// When no row matches, this and the other mark methods do nothing.
		RestoreDrillJob.Row r = getJob(sUserID, sBackupSetID, sDestID, lStartTime);
		if (r != null)
		{
			r.setReportSent(true);
			update(r);
		}
	}

	public synchronized void markAlertSent(String sUserID, String sBackupSetID, String sDestID, long lStartTime) throws SQLException
	{
		RestoreDrillJob.Row r = getJob(sUserID, sBackupSetID, sDestID, lStartTime);
		if (r != null)
		{
			r.setAlertSent(System.currentTimeMillis());
			update(r);
		}
	}

	public synchronized void markCorruptedDataRemoved(String sUserID, String sBackupSetID, String sDestID, long lStartTime, String sFromBackupJobID)
			throws SQLException
	{
		RestoreDrillJob.Row r = getJob(sUserID, sBackupSetID, sDestID, lStartTime);
		if (r != null)
		{
			r.setCorruptedDataRemoved(sFromBackupJobID);
			update(r);
		}
	}

	/**
	 * Gives the jobs of a backup set that wait for its key the (encrypted) key, making them pending.
	 *
	 * @return true if a job was updated
	 */
	public synchronized boolean updateEncryptKey(String sUserID, String sBackupSetID, String sEncryptKey) throws SQLException
	{
		// A null key changes no row and reports false.
		if (sEncryptKey == null)
		{
			return false;
		}
		// Only rows in mode PENDING_FOR_ENCRYPT_KEY move to PENDING, so a second call for the same
		// set finds no row and returns false.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE " + table() + " SET encrypt_key = ?, mode = ?"
				+ " WHERE user_id = ? AND backup_set_id = ? AND mode = ?"))
		{
			ps.setString(1, sEncryptKey);
			ps.setString(2, RestoreDrillMode.PENDING.name());
			ps.setString(3, sUserID);
			ps.setString(4, sBackupSetID);
			ps.setString(5, RestoreDrillMode.PENDING_FOR_ENCRYPT_KEY.name());
			return ps.executeUpdate() > 0;
		}
	}

	public synchronized void close() throws SQLException
	{
		connection.close();
	}
}
