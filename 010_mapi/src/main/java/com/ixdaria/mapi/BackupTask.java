package com.ixdaria.mapi;

import java.io.File;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetEventAdapter;
import com.ixdaria.afc.event.InterruptSource;
import com.ixdaria.afc.util.StoppableRunnable;
import com.ixdaria.obx.core.backup.file.FileCache;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The backup of one set to one destination, run by its {@link BackupSetTask} with the tasks of
 * the other destinations. An interrupt on its event (by the user or the scheduler) stops it.
 */
public abstract class BackupTask implements StoppableRunnable
{
	/** Whether this run was started by the scheduler. */
	public static boolean isScheduledBackup = false;

	protected final BackupCommand owner;
	protected final FileCache fileCache;
	protected final BackupSet backupSet;
	protected final String sessionId;
	protected final String backupType;
	protected final BackupSetEvent event;
	protected final String deltaType;
	protected final BackupSetTask task;
	protected final AbstractDestination destination;
	protected final String dstinfo;

	protected volatile boolean stopped = false;
	protected volatile String stopReason = null;

	private final BackupSetEventAdapter interruptListener = new BackupSetEventAdapter()
	{
		public void onInterrupted(InterruptSource e)
		{
			stopReason = e.toString();
			stopped = true;
		}
	};

	protected BackupTask(BackupCommand owner, FileCache fileCache, BackupSet backupSet, String sessionId, String backupType,
		BackupSetEvent event, String deltaType, BackupSetTask task, AbstractDestination destination)
	{
		this.owner = owner;
		this.fileCache = fileCache;
		this.backupSet = backupSet;
		this.sessionId = sessionId;
		this.backupType = backupType;
		this.event = event;
		this.deltaType = deltaType;
		this.task = task;
		this.destination = destination;
		this.dstinfo = backupSet.getName() + "-" + backupSet.getID() + "-" + destination.getType() + "@" + destination.hashCode();
	}

	/**
	 * The log of a job of a set: log/SET_ID/JOB.log in the command's work folder.
	 */
	public static BackupJobLog getJobLog(BackupCommand owner, BackupSet backupSet, String sessionId)
	{
		return new BackupJobLog(new File(owner.getWorkDir(), "log" + File.separator + backupSet.getID() + File.separator
			+ (sessionId == null ? "" : sessionId) + ".log"));
	}

	/**
	 * Checks before the task is handed to the pool; starts listening for interrupts.
	 */
	public void prepare() throws Exception
	{
		event.addListener(interruptListener);
	}

	public void shutdown()
	{
		stopped = true;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public String getStopReason()
	{
		return stopReason;
	}

	public AbstractDestination getDestination()
	{
		return destination;
	}

	protected void finish()
	{
		event.removeListener(interruptListener);
	}
}
