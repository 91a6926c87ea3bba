/*
 * Starts one backup of the configured set on a daemon thread and tells every registered listener
 * when it ends, passing whether stop() was asked. stop() creates a file named stop in the set's
 * folder. start() deletes that file first, so a file left from an earlier stop is gone before the
 * new job begins. start and stop are synchronized on the runner, and stopped is volatile because
 * the job thread reads it.
 */
package com.ixdaria.wui;

import com.ixdaria.cloudbacko.BackupConfig;
import com.ixdaria.cloudbacko.ClientContext;
import com.ixdaria.cloudbacko.ListenerRegistry;
import com.ixdaria.cloudbacko.ResultListener;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.BackupSetJob;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;

import java.io.File;
import java.io.IOException;

/**
 * Runs the backup job that the web UI started, in its own thread, as the scheduler's manual jobs
 * run ({@link BackupSetJob}); {@link #stop()} asks the job to stop with the set's stop file. The
 * registered listeners get the end of the job.
 */
public class JobRunner
{
	private final ClientContext clientContext;
	private final ListenerRegistry listenerRegistry;
	private final BackupConfig backupConfig;
	private Thread thread = null;
	private volatile boolean stopped = false;

	public JobRunner(ClientContext clientContext, ListenerRegistry listenerRegistry, BackupConfig backupConfig)
	{
		this.clientContext = clientContext;
		this.listenerRegistry = listenerRegistry;
		this.backupConfig = backupConfig;
	}

	public synchronized void start()
	{
		ProjectInfo projectInfo = clientContext.getProjectInfo();
		BackupSet set = projectInfo.getUserProfile().getBackupSet(backupConfig.getBackupSetID());
		if (set == null)
		{
			// Thrown before a thread is made, so thread and isRunning keep their earlier values.
			throw new IllegalArgumentException("Backup set '" + backupConfig.getBackupSetID() + "' not found");
		}
		File stopFile = new File(projectInfo.getBSetFolder(set.getID()), "stop");
		stopFile.delete();
		// Reset so the listeners of this run do not see the stop of an earlier one.
		stopped = false;
		BackupSetJob job = new BackupSetJob(projectInfo, set, null);
		AbstractSchedule.StartStop control = new AbstractSchedule.StartStop(backupConfig.getBackupType(), System.currentTimeMillis(), 0);
		thread = new Thread(() -> {
			try
			{
				job.runBackup(control);
			}
			finally
			{
				// Runs even when runBackup throws, so the listeners hear every end; stopped is
				// true only if stop() ran while the thread was alive.
				for (ResultListener l : listenerRegistry.getListeners())
				{
					l.jobEnded(set.getID(), stopped);
				}
			}
		}, "[WebJob]" + set.getName());
		// A daemon thread does not keep the JVM alive when it exits.
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() throws IOException
	{
		// With no job or a finished one there is nothing to stop, and stopped stays false.
		if (thread == null || !thread.isAlive())
		{
			return;
		}
		stopped = true;
		File folder = clientContext.getProjectInfo().getBSetFolder(backupConfig.getBackupSetID());
		// The folder is created so the stop file can be made even when it is missing;
		// createNewFile leaves an existing file in place.
		folder.mkdirs();
		new File(folder, "stop").createNewFile();
	}

	public boolean isRunning()
	{
		return thread != null && thread.isAlive();
	}
}
