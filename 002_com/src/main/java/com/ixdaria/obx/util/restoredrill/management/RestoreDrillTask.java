package com.ixdaria.obx.util.restoredrill.management;

import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.User;
import com.ixdaria.obx.util.restoredrill.EndStatus;

import java.util.List;

/**
 * One restore drill: restores a backup set from a destination into a folder to prove that its
 * data can be restored, then tells the manager how it ended.
 */
public abstract class RestoreDrillTask implements Runnable
{
	protected final AbstractRestoreDrillJobManager manager;

	protected final User user;

	protected final BackupSet backupSet;

	protected final String restoreDir;

	protected final String option;

	protected final String indexJobID;

	protected final String restoreDrillJobID;

	protected RestoreDrillJob.Row row = null;

	private volatile boolean stopped = false;

	protected RestoreDrillTask(AbstractRestoreDrillJobManager manager, User user, BackupSet backupSet, String restoreDir, String option,
			String indexJobID, String restoreDrillJobID)
	{
		this.manager = manager;
		this.user = user;
		this.backupSet = backupSet;
		this.restoreDir = restoreDir;
		this.option = option;
		this.indexJobID = indexJobID;
		this.restoreDrillJobID = restoreDrillJobID;
	}

	/**
	 * The job row this task runs.
	 */
	void bind(RestoreDrillJob.Row row)
	{
		this.row = row;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void stop()
	{
		stopped = true;
	}

	@Override
	public void run()
	{
		EndStatus status;
		try
		{
			status = stopped ? EndStatus.INTERRUPTED : runDrill();
		}
		catch (Throwable t)
		{
			manager.logError(null, t);
			status = EndStatus.ERROR;
		}
		try
		{
			manager.getDatabase().update(row); // what the drill recorded on its row
			manager.markCompleted(row.getUserID(), row.getBackupSetID(), row.getDestinationID(), row.getStartTime(), status);
		}
		catch (Exception e)
		{
			manager.logError("Failed to mark restore drill completed. " + row, e);
		}
	}

	/**
	 * Runs the drill.
	 */
	protected abstract EndStatus runDrill() throws Exception;

	/**
	 * The snapshots (backup jobs) a drill restored, once it has run.
	 */
	protected void onRestoreDrillResult(String sUserID, String sBackupSetID, List<String> aSnapshotID, JobContext oContext)
	{
	}
}
