/*
 * Serves as the Mobile Backup Server's store. The constructor sets the static application folder
 * and database URL, so every static database method depends on one instance having been built.
 * Homes live in a static synchronized map filled by addHome; notifications live in an SQLite table
 * that open creates on demand. start and stop manage a single daemon thread running the backup
 * reminder job.
 */
package com.ixdaria.mbs.service;

import com.ixdaria.gwsbackup.LogListener;
import com.ixdaria.obcs.BackupReminderJob;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of the Mobile Backup Server: the setting homes it serves (home to user ID) and, in
 * <code>APP_HOME/mbs/mbs.db</code> (SQLite), the backup-set notifications of mobile devices. It
 * runs the backup reminder job while started.
 */
public class RestService
{
	public static String APP_DIR = null;

	/**
	 * Static, so homes added through any instance are shared by all of them and by
	 * getSystemConnection.
	 */
	private static final Map<String, String> homes = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	private static String dbUrl = null;

	private final LogListener log;

	private BackupReminderJob reminderJob = null;

	private Thread reminderThread = null;

	public RestService(String sAppHome, LogListener log)
	{
		APP_DIR = sAppHome;
		File dir = new File(sAppHome, "mbs");
		// Each new instance points every static method at the database of its own application
		// folder.
		dbUrl = "jdbc:sqlite:" + new File(dir, "mbs.db").getAbsolutePath();
		this.log = log;
	}

	public void addHome(String sHome, String sUserId)
	{
		homes.put(sHome, sUserId);
	}

	/**
	 * The served setting homes and the ID of their user.
	 */
	public static Map<String, String> getSystemConnection()
	{
		synchronized (homes)
		{
			// The copy is made under the map's lock because copying iterates, which a synchronized
			// map does not guard by itself.
			return new LinkedHashMap<String, String>(homes);
		}
	}

	public synchronized void start()
	{
		// A second start while a thread exists does nothing; stop clears the thread so a later
		// start creates a new one.
		if (reminderThread != null)
		{
			return;
		}
		reminderJob = new BackupReminderJob(null);
		reminderThread = new Thread(reminderJob, "[MBS][BackupReminderJob]");
		// A daemon thread does not keep the program alive on its own.
		reminderThread.setDaemon(true);
		reminderThread.start();
		if (log != null)
			log.info("Backup reminder job started, interval " + BackupReminderJob.WAKE_UP_INTERVAL + " ms");
	}

	public synchronized void stop()
	{
		if (reminderJob != null)
		{
			reminderJob.stop();
			reminderJob = null;
			reminderThread = null;
		}
	}

	private static Connection open() throws SQLException
	{
		if (dbUrl == null)
		{
			throw new SQLException("Mobile backup store is not initialised");
		}
		// The file path is the URL without its "jdbc:sqlite:" prefix; its folder is created first
		// so SQLite can create the file.
		new File(dbUrl.substring("jdbc:sqlite:".length())).getParentFile().mkdirs();
		Connection c = DriverManager.getConnection(dbUrl);
		try (Statement s = c.createStatement())
		{
			// Run on every connection, so the table exists even in a fresh or replaced database.
			s.executeUpdate("CREATE TABLE IF NOT EXISTS notification (notification_id TEXT PRIMARY KEY, user_id TEXT, token TEXT, device_id TEXT,"
					+ " backup_set_name TEXT, last_backup_time TEXT, last_reminder TEXT)");
		}
		catch (SQLException | RuntimeException e)
		{
			try
			{
				// The connection is closed before the error is passed on, with any close failure
				// kept as a suppressed exception.
				c.close();
			}
			catch (SQLException e2)
			{
				e.addSuppressed(e2);
			}
			throw e;
		}
		return c;
	}

	/**
	 * Records (or replaces) a device's notification for a backup set.
	 */
	public static void putBackupSetNotification(String sUserID, String sToken, String sDeviceId, String sNotificationId, String sBackupSetName,
			String sLastBackupTime) throws SQLException
	{
		// The subselect reads the old last_reminder before the row is replaced, so re-registering
		// keeps the reminder time: notification "n1" with reminder T keeps T, while a new ID gets
		// null.
		try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
				"INSERT OR REPLACE INTO notification (notification_id, user_id, token, device_id, backup_set_name, last_backup_time, last_reminder)"
						+ " VALUES (?, ?, ?, ?, ?, ?, (SELECT last_reminder FROM notification WHERE notification_id = ?))"))
		{
			ps.setString(1, sNotificationId);
			ps.setString(2, sUserID);
			ps.setString(3, sToken);
			ps.setString(4, sDeviceId);
			ps.setString(5, sBackupSetName);
			ps.setString(6, sLastBackupTime);
			ps.setString(7, sNotificationId);
			ps.executeUpdate();
		}
	}

	public static List<BackupSetNotification> getBackupSetNotification(String sUserID, String sToken) throws SQLException
	{
		List<BackupSetNotification> list = new ArrayList<BackupSetNotification>();
		try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
				"SELECT notification_id, device_id, backup_set_name, last_backup_time, last_reminder FROM notification WHERE user_id = ? AND token = ?"))
		{
			ps.setString(1, sUserID);
			ps.setString(2, sToken);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					list.add(new BackupSetNotification(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
				}
			}
		}
		return list;
	}

	public static void updateLastReminder(String sUserID, String sToken, String sNotificationId, long lTime) throws SQLException
	{
		try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
				"UPDATE notification SET last_reminder = ? WHERE notification_id = ? AND user_id = ? AND token = ?"))
		{
			// The time is formatted in the default time zone, in the same form the notification
			// getters describe.
			ps.setString(1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lTime)));
			ps.setString(2, sNotificationId);
			ps.setString(3, sUserID);
			ps.setString(4, sToken);
			ps.executeUpdate();
		}
	}
}
