/*
 * Maps restore drill jobs to a database table and back. create makes the table and then adds the
 * result columns one by one, and read builds a Row from the result set's current row. insert
 * writes every column of COLUMNS, while update rewrites every column except the key columns and
 * the id, finding the row by user, backup set, destination and start time. insert and update both
 * hand the drill type and the six result numbers to setResult, so their parameter positions depend
 * on the order in which it sets them.
 */
package com.ixdaria.obx.util.restoredrill.management;

import com.ixdaria.obx.util.restoredrill.EndStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The restore drill job table: one row per drill of a backup set at a destination, keyed by user,
 * backup set, destination and start time.
 */
public class RestoreDrillJob
{
	/**
	 * The 21 names give the parameter order of insert: position n of the VALUES list binds the
	 * n-th name.
	 */
	public static final String COLUMNS = "id, user_id, backup_set_id, dest_id, start_time, mode, options, index_job_id, encrypt_key, end_status,"
			+ " end_time, report_sent, alert_sent, corrupted_data_removed, drill_type, restored_size, restored_count, skipped_size, skipped_count, file_count,"
			+ " folder_count";

	public String getTableName()
	{
		return "restore_drill_job";
	}

	/**
	 * Can run against an existing table. IF NOT EXISTS keeps the first statement from failing, and
	 * each ALTER that fails is taken to mean the column is already there, so an older table gains
	 * the seven result columns.
	 */
	public void create(Connection c) throws SQLException
	{
		try (Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE TABLE IF NOT EXISTS " + getTableName() + " (id TEXT, user_id TEXT NOT NULL, backup_set_id TEXT NOT NULL,"
					+ " dest_id TEXT NOT NULL, start_time INTEGER NOT NULL, mode TEXT, options TEXT, index_job_id TEXT, encrypt_key TEXT,"
					+ " end_status TEXT, end_time INTEGER, report_sent INTEGER DEFAULT 0, alert_sent INTEGER DEFAULT 0,"
					+ " corrupted_data_removed TEXT, PRIMARY KEY (user_id, backup_set_id, dest_id, start_time))");
			// what the drill restored, also in a table made before it was kept
			for (String column : new String[] {"drill_type TEXT", "restored_size INTEGER DEFAULT 0", "restored_count INTEGER DEFAULT 0",
					"skipped_size INTEGER DEFAULT 0", "skipped_count INTEGER DEFAULT 0", "file_count INTEGER DEFAULT 0", "folder_count INTEGER DEFAULT 0"})
			{
				try
				{
					s.executeUpdate("ALTER TABLE " + getTableName() + " ADD COLUMN " + column);
				}
				catch (SQLException e)
				{
					// the table has it
				}
			}
		}
	}

	/**
	 * getLong and getInt turn SQL NULL into 0, so a NULL end_time gives endTime 0 and a NULL
	 * report_sent gives false. A NULL mode, or one that matches no RestoreDrillMode name, gives a
	 * null mode and replaces the PENDING default.
	 */
	public Row read(ResultSet rs) throws SQLException
	{
		Row r = new Row(rs.getString("id"), rs.getString("user_id"), rs.getString("backup_set_id"), rs.getString("dest_id"), rs.getLong("start_time"));
		r.mode = RestoreDrillMode.parse(rs.getString("mode"));
		r.options = rs.getString("options");
		r.indexJobID = rs.getString("index_job_id");
		r.encryptKey = rs.getString("encrypt_key");
		r.endStatus = EndStatus.parse(rs.getString("end_status"));
		r.endTime = rs.getLong("end_time");
		r.reportSent = rs.getInt("report_sent") != 0;
		r.alertSent = rs.getLong("alert_sent");
		r.corruptedDataRemoved = rs.getString("corrupted_data_removed");
		r.drillType = rs.getString("drill_type");
		r.setResult(rs.getLong("restored_size"), rs.getLong("restored_count"), rs.getLong("skipped_size"), rs.getLong("skipped_count"), rs.getLong("file_count"),
				rs.getLong("folder_count"));
		return r;
	}

	/**
	 * The key of r must not be in the table yet, or the primary key makes executeUpdate throw
	 * SQLException.
	 */
	public void insert(Connection c, Row r) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + getTableName() + " (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"))
		{
			ps.setString(1, r.id);
			ps.setString(2, r.userID);
			ps.setString(3, r.backupSetID);
			ps.setString(4, r.destinationID);
			ps.setLong(5, r.startTime);
			ps.setString(6, r.mode == null ? null : r.mode.name());
			ps.setString(7, r.options);
			ps.setString(8, r.indexJobID);
			ps.setString(9, r.encryptKey);
			ps.setString(10, r.endStatus == null ? null : r.endStatus.name());
			ps.setLong(11, r.endTime);
			ps.setInt(12, r.reportSent ? 1 : 0);
			ps.setLong(13, r.alertSent);
			ps.setString(14, r.corruptedDataRemoved);
			// Fills positions 15 to 21, drill_type to folder_count, which are the last seven names
			// of COLUMNS.
			setResult(ps, 15, r);
			ps.executeUpdate();
		}
	}

	/**
	 * The id and the four key columns are never changed here. If no row has the key of r, nothing
	 * changes and no error is raised.
	 */
	public void update(Connection c, Row r) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement("UPDATE " + getTableName() + " SET mode = ?, options = ?, index_job_id = ?, encrypt_key = ?,"
				+ " end_status = ?, end_time = ?, report_sent = ?, alert_sent = ?, corrupted_data_removed = ?, drill_type = ?, restored_size = ?,"
				+ " restored_count = ?, skipped_size = ?, skipped_count = ?, file_count = ?, folder_count = ?"
				+ " WHERE user_id = ? AND backup_set_id = ? AND dest_id = ? AND start_time = ?"))
		{
			ps.setString(1, r.mode == null ? null : r.mode.name());
			ps.setString(2, r.options);
			ps.setString(3, r.indexJobID);
			ps.setString(4, r.encryptKey);
			ps.setString(5, r.endStatus == null ? null : r.endStatus.name());
			ps.setLong(6, r.endTime);
			ps.setInt(7, r.reportSent ? 1 : 0);
			ps.setLong(8, r.alertSent);
			ps.setString(9, r.corruptedDataRemoved);
			// Fills positions 10 to 16, so the WHERE parameters start at 17.
			setResult(ps, 10, r);
			ps.setString(17, r.userID);
			ps.setString(18, r.backupSetID);
			ps.setString(19, r.destinationID);
			ps.setLong(20, r.startTime);
			ps.executeUpdate();
		}
	}

	/** Sets the drill's type and result as the 7 parameters from index i on. */
	private static void setResult(PreparedStatement ps, int i, Row r) throws SQLException
	{
		ps.setString(i, r.drillType);
		// With i = 15, drillType goes to 15, restoredSize to 16 and so on up to folderCount at 21.
		// The array order must follow the column order of both COLUMNS and the SET list.
		long[] result = {r.restoredSize, r.restoredCount, r.skippedSize, r.skippedCount, r.fileCount, r.folderCount};
		for (int j = 0; j < result.length; j++)
			ps.setLong(i + 1 + j, result[j]);
	}

	/**
	 * One restore drill job.
	 */
	public static class Row implements Cloneable
	{
		/**
		 * Stored in the id column, which is not part of the primary key and may be null.
		 */
		private final String id;

		private final String userID;

		private final String backupSetID;

		private final String destinationID;

		/**
		 * Part of the primary key along with the three IDs. It is final, so update finds the row
		 * again by it.
		 */
		private final long startTime;

		/**
		 * A new row starts as PENDING, and read overwrites it with the stored mode.
		 */
		RestoreDrillMode mode = RestoreDrillMode.PENDING;

		String options;

		String indexJobID;

		String encryptKey;

		EndStatus endStatus;

		long endTime;

		boolean reportSent;

		long alertSent;

		String corruptedDataRemoved;

		/** What the drill found, as the restore drill report shows it. */
		String drillType;

		/**
		 * The six result numbers are set together through setResult and start at 0.
		 */
		long restoredSize;

		long restoredCount;

		long skippedSize;

		long skippedCount;

		long fileCount;

		long folderCount;

		/**
		 * Sets only the id and the key, and every other field keeps its default until a setter or
		 * read fills it.
		 */
		public Row(String id, String userID, String backupSetID, String destinationID, long startTime)
		{
			this.id = id;
			this.userID = userID;
			this.backupSetID = backupSetID;
			this.destinationID = destinationID;
			this.startTime = startTime;
		}

		public String getID()
		{
			return id;
		}

		public String getUserID()
		{
			return userID;
		}

		public String getBackupSetID()
		{
			return backupSetID;
		}

		public String getDestinationID()
		{
			return destinationID;
		}

		public long getStartTime()
		{
			return startTime;
		}

		public RestoreDrillMode getMode()
		{
			return mode;
		}

		public void setMode(RestoreDrillMode mode)
		{
			this.mode = mode;
		}

		public String getOptions()
		{
			return options;
		}

		public void setOptions(String options)
		{
			this.options = options;
		}

		public String getIndexJobID()
		{
			return indexJobID;
		}

		public void setIndexJobID(String indexJobID)
		{
			this.indexJobID = indexJobID;
		}

		public String getEncryptKey()
		{
			return encryptKey;
		}

		public void setEncryptKey(String encryptKey)
		{
			this.encryptKey = encryptKey;
		}

		public EndStatus getEndStatus()
		{
			return endStatus;
		}

		public void setEndStatus(EndStatus endStatus)
		{
			this.endStatus = endStatus;
		}

		public long getEndTime()
		{
			return endTime;
		}

		public void setEndTime(long endTime)
		{
			this.endTime = endTime;
		}

		public boolean isReportSent()
		{
			return reportSent;
		}

		public void setReportSent(boolean reportSent)
		{
			this.reportSent = reportSent;
		}

		/**
		 * Time (epoch ms) the last disk space alert of this job was sent; 0 if none.
		 */
		public long getAlertSent()
		{
			return alertSent;
		}

		public void setAlertSent(long alertSent)
		{
			this.alertSent = alertSent;
		}

		public String getCorruptedDataRemoved()
		{
			return corruptedDataRemoved;
		}

		public void setCorruptedDataRemoved(String s)
		{
			this.corruptedDataRemoved = s;
		}

		/**
		 * A row names its user, backup set and destination.
		 */
		public String getDrillType() { return drillType; }
		public void setDrillType(String drillType) { this.drillType = drillType; }
		public long getRestoredSize() { return restoredSize; }
		public long getRestoredCount() { return restoredCount; }
		public long getSkippedSize() { return skippedSize; }
		public long getSkippedCount() { return skippedCount; }
		public long getFileCount() { return fileCount; }
		public long getFolderCount() { return folderCount; }

		/**
		 * The restored and skipped sizes and counts, and the files and folders checked.
		 */
		public void setResult(long restoredSize, long restoredCount, long skippedSize, long skippedCount, long fileCount, long folderCount)
		{
			this.restoredSize = restoredSize;
			this.restoredCount = restoredCount;
			this.skippedSize = skippedSize;
			this.skippedCount = skippedCount;
			this.fileCount = fileCount;
			this.folderCount = folderCount;
		}

		/**
		 * Checks only the three IDs for null or empty, so the id and start time are not checked.
		 * For example, a row whose userID is "" is not valid.
		 */
		public boolean isValid()
		{
			return userID != null && !userID.isEmpty() && backupSetID != null && !backupSetID.isEmpty() && destinationID != null
					&& !destinationID.isEmpty();
		}

		/**
		 * Row implements Cloneable, so super.clone succeeds and the catch cannot be reached. The
		 * copy is shallow, but setting a field on the copy replaces only the copy's own reference
		 * or value.
		 */
		@Override
		public Row clone()
		{
			try
			{
				return (Row) super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String toString()
		{
			// Shows the key, mode and end status, and leaves out the options, encrypt key and
			// results.
			return "RestoreDrillJob[id=" + id + ", user=" + userID + ", bset=" + backupSetID + ", dest=" + destinationID + ", start=" + startTime
					+ ", mode=" + mode + ", status=" + endStatus + "]";
		}
	}
}
