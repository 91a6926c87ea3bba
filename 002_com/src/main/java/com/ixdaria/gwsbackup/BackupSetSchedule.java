package com.ixdaria.gwsbackup;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.mapi.BackupJobLog;
import com.ixdaria.obx.cxp.cloud.AbstractSchedule;

import java.util.List;

/**
 * The scheduler of one backup set: it waits for the next window of the set's schedule (when the
 * schedule runs on this computer) and runs the backup in it.
 */
public class BackupSetSchedule implements Runnable
{
	private static final long MAX_WAIT = 60 * 1000L;

	protected final ProjectInfo projectInfo;

	protected volatile BackupSet backupSet;

	protected final BackupSetEvent backupSetEvent;

	/** The log of the job that runs in this JVM now (log/SET_ID/JOB.log in the user's settings home); null between jobs. */
	protected volatile BackupJobLog jobLog = null;

	private final Sleeper sleeper = new Sleeper();

	private volatile boolean stopped = false;

	private volatile boolean started = false;

	private long lastStart = 0;

	public BackupSetSchedule(ProjectInfo projectInfo, BackupSet backupSet, BackupSetEvent backupSetEvent)
	{
		this.projectInfo = projectInfo;
		this.backupSet = backupSet;
		this.backupSetEvent = backupSetEvent;
	}

	/**
	 * "name (id)" of a backup set, for log lines.
	 */
	public static String describe(com.ixdaria.obx.cxp.cloud.BackupSet set)
	{
		return set == null ? "[null]" : "[" + set.getName() + " (" + set.getID() + ")]";
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	/**
	 * Takes the settings of a reloaded profile; the next window is computed from them.
	 */
	public void update(BackupSet set)
	{
		this.backupSet = set;
		sleeper.wakeUp();
	}

	public boolean isStarted()
	{
		return started;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void stop()
	{
		stopped = true;
		sleeper.cancel();
	}

	@Override
	public void run()
	{
		started = true;
		while (!stopped)
		{
			long now = System.currentTimeMillis();
			BackupSet set = backupSet;
			AbstractSchedule.StartStop window = null;
			if (set.isScheduleRun(SystemInfo.getLocalhostName()))
			{
				window = set.getScheduleSettings().next(lastStart, now);
			}

			if (window == null)
			{
				sleeper.sleep(MAX_WAIT);
				continue;
			}

			if (window.start > now)
			{
				sleeper.sleep(Math.min(window.start - now, MAX_WAIT));
				continue;
			}

			lastStart = window.start;
			try
			{
				runBackup(window);
			}
			catch (Throwable t)
			{
				logMessage("Backup failed: " + t, "run", window.type);
			}
		}
	}

	/**
	 * Runs the backup of one window; the base scheduler only logs it.
	 */
	public synchronized void runBackup(AbstractSchedule.StartStop control)
	{
		logMessage("Backup due", "runBackup", control.type);
	}

	protected void logMessage(String msg, String method, String type)
	{
		String line = describe(backupSet) + " [" + method + "] [" + type + "] " + msg;
		BackupJobLog log = jobLog;
		if (log != null)
		{
			log.info(line);
		}
		onLog(line);
	}

	/**
	 * A log line of the set's job.
	 */
	protected void onLog(String str)
	{
	}

	/**
	 * A job of the set started: its run ID, the set's ID, the job object and its arguments.
	 */
	protected void onEvent(String eventType, String status, Object eventInfo, List<String> datesToCheckDeltaDB, JobContext ctx)
	{
	}
}
