package com.ixdaria.obx.util.restoredrill.management;

import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.RestoreDrillDatabase;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.PooledDestination;
import com.ixdaria.obx.cxp.cloud.User;
import com.ixdaria.obx.util.restoredrill.EndStatus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Runs restore drill jobs from a job table: a job is added as pending (or pending for the key of
 * an encrypted set), and each {@link #flush()} starts a drill task for every pending job whose
 * user, backup set and destination exist, that may run here and that has the disk space it needs.
 * A task marks its job completed with its end status. Every change of the table is handed to the
 * row hooks.
 */
public abstract class AbstractRestoreDrillJobManager implements RestoreDrillManager<RestoreDrillJob, RestoreDrillJob.Row>
{
	/**
	 * Space (bytes) a drill needs for its logs on top of the index size (system property
	 * <code>com.ixdaria.obx.util.restoredrill.LogFileSizeOffset</code>, default 100 MB).
	 */
	public static long LOG_FILE_SIZE_OFFSET = Long.getLong("com.ixdaria.obx.util.restoredrill.LogFileSizeOffset", 100L * 1024 * 1024);

	/**
	 * The index job of a drill added without one: the latest backup data of the set.
	 */
	public static final String CURRENT_INDEX_JOB = "Current";

	/**
	 * Version of the job table format this manager writes.
	 */
	public static final int TABLE_VERSION = 1;

	private final List<RestoreDrillTask> running = new ArrayList<RestoreDrillTask>();

	private volatile boolean stopped = false;

	protected abstract void logInfo(String sLog);

	protected abstract void logError(String sLog, Throwable oThrowable);

	protected abstract RestoreDrillDatabase getDatabase();

	protected abstract User getUser(String sUserProfileID);

	protected abstract BackupSet getBackupSet(User oUP, String sBackupSetID);

	protected abstract boolean isRestoreDrillSupported(User oUP);

	protected abstract int getMinimumVersion();

	protected abstract boolean hasAvailableSpace(String sUserProfileID, String sBackupSetID, String sDestID, String sIndexJobID, long lJobStartTime,
			long lLatestQueryThreshold) throws SQLException;

	protected abstract RestoreDrillTask createRestoreDrillJob(User oUP, BackupSet oBSet, String sRestoreDir, String sOption, String sFileOption,
			String sIndexJobID, String sRestoreDrillJobID);

	protected abstract ThreadGroup getThreadGroup();

	public abstract void markReportSent(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime);

	protected abstract void markCorruptedDataRemoved(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime, String sFromBackupJobID);

	/**
	 * A file a drill of the user needs first.
	 */
	protected abstract File getFile(String sUserID, String sPrerequisite);

	/**
	 * The folder under which the user's drills restore.
	 */
	protected abstract String getLocation(String sUserID);

	/**
	 * Throws if the drill may not run: the job table format must be supported.
	 */
	protected void checkSupportedToRun(String sActMsg, User oUP, BackupSet oBSet, AbstractDestination oDest) throws Exception
	{
		if (!isVersionSupported(oUP, String.valueOf(TABLE_VERSION)))
		{
			throw new Exception("[" + sActMsg + "] Restore drill job version " + TABLE_VERSION + " is not supported.");
		}
	}

	/**
	 * A version (the leading number counts) at least the minimum version is supported.
	 */
	protected boolean isVersionSupported(User oUP, String sVersion)
	{
		if (sVersion == null)
		{
			return false;
		}
		try
		{
			return Integer.parseInt(sVersion.split("\\.")[0]) >= getMinimumVersion();
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Adds a drill of a backup set at a destination.
	 */
	protected void addJob(String sUserID, String sOptions, String sBackupSetID, String sDestID) throws SQLException
	{
		RestoreDrillJob.Row r = new RestoreDrillJob.Row(UUID.randomUUID().toString(), sUserID, sBackupSetID, sDestID, System.currentTimeMillis());
		r.setOptions(sOptions);
		r.setIndexJobID(CURRENT_INDEX_JOB);
		User u = getUser(sUserID);
		BackupSet b = u == null ? null : getBackupSet(u, sBackupSetID);
		if (b != null && b.getEncryptionSettings().isEnabled() && b.getEncryptionSettings().getPlainTextKey() == null)
		{
			r.setMode(RestoreDrillMode.PENDING_FOR_ENCRYPT_KEY);
		}
		getDatabase().insert(r);
		logInfo("Restore drill job added. " + r);
		onRowAdded(r);
	}

	/**
	 * Adds a drill (for callers outside the manager).
	 */
	public void addRestoreDrillJob(String sUserID, String sOptions, String sBackupSetID, String sDestID) throws SQLException
	{
		addJob(sUserID, sOptions, sBackupSetID, sDestID);
	}

	/**
	 * Starts the pending jobs that can run now.
	 */
	public synchronized void flush() throws SQLException
	{
		RestoreDrillJobIterator it = getDatabase().getJobsByMode(RestoreDrillMode.PENDING);
		while (it.hasNext() && !stopped)
		{
			RestoreDrillJob.Row row = it.nextRow();
			User u = getUser(row.getUserID());
			if (u == null)
			{
				handleMissingUser(row.getUserID());
				continue;
			}
			BackupSet b = getBackupSet(u, row.getBackupSetID());
			if (b == null)
			{
				handleMissingBackupSet(row.getUserID(), row.getBackupSetID());
				continue;
			}
			AbstractDestination d = b.getDestination(row.getDestinationID());
			if (d == null)
			{
				handleMissingDestination(row.getUserID(), row.getBackupSetID(), row.getDestinationID());
				continue;
			}
			try
			{
				checkSupportedToRun("RestoreDrill", u, b, d);
			}
			catch (Exception e)
			{
				logError(e.getMessage(), e);
				setMode(row, RestoreDrillMode.SKIPPED, null);
				continue;
			}
			if (!hasAvailableSpace(row.getUserID(), row.getBackupSetID(), row.getDestinationID(), row.getIndexJobID(), row.getStartTime(),
					row.getAlertSent()))
			{
				continue;
			}

			String location = getLocation(row.getUserID());
			File restoreDir = new File(new File(location == null ? "." : location, "restoredrill"), row.getID());
			RestoreDrillTask task = createRestoreDrillJob(u, b, restoreDir.getAbsolutePath(), row.getOptions(), null, row.getIndexJobID(), row.getID());
			task.bind(setMode(row, RestoreDrillMode.RUNNING, null));
			synchronized (running)
			{
				running.add(task);
			}
			Thread t = new Thread(getThreadGroup(), () -> {
				try
				{
					task.run();
				}
				finally
				{
					synchronized (running)
					{
						running.remove(task);
					}
				}
			}, "[RestoreDrill][" + row.getBackupSetID() + "][" + row.getDestinationID() + "]");
			t.setDaemon(true);
			t.start();
		}
	}

	private RestoreDrillJob.Row setMode(RestoreDrillJob.Row row, RestoreDrillMode mode, EndStatus status) throws SQLException
	{
		RestoreDrillJob.Row old = row.clone();
		RestoreDrillJob.Row r = row.clone();
		r.setMode(mode);
		if (status != null)
		{
			r.setEndStatus(status);
			r.setEndTime(System.currentTimeMillis());
		}
		getDatabase().update(r);
		onRowUpdated(1, old, r);
		return r;
	}

	public synchronized void markCompleted(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime, EndStatus eStatus) throws SQLException
	{
		RestoreDrillJob.Row r = getDatabase().getJob(sUserID, sBackupSetID, sDestID, lJobStartTime);
		if (r == null)
		{
			return;
		}
		setMode(r, RestoreDrillMode.COMPLETED, eStatus);
		logInfo("Restore drill job completed. " + r + " status=" + eStatus);
	}

	protected RestoreDrillJob.Row getJobRow(String sUserID, String sBackupSetID, String sDestID) throws SQLException
	{
		return getDatabase().getJob(sUserID, sBackupSetID, sDestID);
	}

	protected void markAlertSent(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime) throws SQLException
	{
		getDatabase().markAlertSent(sUserID, sBackupSetID, sDestID, lJobStartTime);
	}

	/**
	 * A user that no longer exists: its jobs are dropped.
	 */
	protected void handleMissingUser(String sUserID)
	{
		dropJobs(sUserID, null, null, "User " + sUserID + " not found");
	}

	protected void handleMissingBackupSet(String sUserID, String sBackupSetID)
	{
		dropJobs(sUserID, sBackupSetID, null, "Backup set " + sBackupSetID + " not found");
	}

	protected void handleMissingDestination(String sUserID, String sBackupSetID, String sDestID)
	{
		dropJobs(sUserID, sBackupSetID, sDestID, "Destination " + sDestID + " of backup set " + sBackupSetID + " not found");
	}

	private void dropJobs(String sUserID, String sBackupSetID, String sDestID, String sReason)
	{
		try
		{
			int n = getDatabase().delete(sUserID, sBackupSetID, sDestID);
			if (n > 0)
			{
				logInfo(sReason + ", " + n + " restore drill job(s) removed.");
				onRowsDeleted(sUserID, sBackupSetID, sDestID);
			}
		}
		catch (SQLException e)
		{
			logError("Failed to remove restore drill jobs. " + sReason, e);
		}
	}

	/**
	 * Bytes of the index of a backup set kept at a destination (0 when it is not readable here).
	 */
	protected long getCloudIndexSize(ProjectInfo oProjectInfo, String sUserID, BackupSet oBSet, String sBackupSetID, AbstractDestination oDest,
			String sIndexJobID)
	{
		if (oDest instanceof PooledDestination || oDest.getTopDir() == null || oDest.getTopDir().isEmpty())
		{
			return 0;
		}
		Path index = new File(new File(oDest.getTopDir(), sBackupSetID), "index").toPath();
		if (!Files.isDirectory(index))
		{
			return 0;
		}
		try (Stream<Path> s = Files.walk(index))
		{
			return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	protected String convertStartTime(long lJobStartTime)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lJobStartTime));
	}

	protected void onRowAdded(RestoreDrillJob.Row oRow)
	{
	}

	protected void onRowUpdated(int iAction, RestoreDrillJob.Row oOldRow, RestoreDrillJob.Row oNewRow)
	{
	}

	protected void onRowsDeleted(String sUserID, String sBackupSetID, String sDestID)
	{
	}

	/**
	 * A log line of a drill task.
	 */
	public void addLog(String s)
	{
		logInfo(s);
	}

	public boolean isStopped()
	{
		return stopped;
	}

	/**
	 * Starts no more drills and asks the running ones to stop.
	 */
	public void stop()
	{
		stopped = true;
		synchronized (running)
		{
			for (RestoreDrillTask t : running)
			{
				t.stop();
			}
		}
	}

	/**
	 * Every job of the job table, for the restore drill report.
	 */
	@Override
	public RowIterator rowIterator()
	{
		try
		{
			return getDatabase().getAllJobs();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("[AbstractRestoreDrillJobManager.rowIterator] " + e.getMessage(), e);
		}
	}

	/**
	 * Marks the job with this job ID, backup set, destination and start time as reported.
	 */
	@Override
	public void markReported(String id, String backupSetID, String destinationID, long startTime)
	{
		RestoreDrillJobIterator it = (RestoreDrillJobIterator) rowIterator();
		while (it.hasNext())
		{
			RestoreDrillJob.Row row = it.nextRow();
			if (row.getID().equals(id) && row.getBackupSetID().equals(backupSetID) && row.getDestinationID().equals(destinationID)
				&& row.getStartTime() == startTime)
			{
				markReportSent(row.getUserID(), backupSetID, destinationID, startTime);
				return;
			}
		}
	}
}
