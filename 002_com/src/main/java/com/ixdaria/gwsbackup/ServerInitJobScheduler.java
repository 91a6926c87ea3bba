/*
 * Runs, on its own thread, a JobManager for one user ID that sends backup and custom jobs back
 * into SchedulerService.runManualJob and writes its lines to the service's ws log. run() and
 * stopJobManager() share the stopped flag and jobManager field under this object's lock. A stop
 * that comes before, during or after startConnection therefore still stops the manager.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.IDNamePair;
import com.ixdaria.obc.core.bset.ws.JobManager;
import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;
import com.ixdaria.obx.core.bset.ws.entity.json.CustomJob;

public class ServerInitJobScheduler implements Runnable
{
	private final IDNamePair profile;

	final SchedulerService scheduler;

	private JobManager jobManager = null;

	private boolean stopped = false;

	public ServerInitJobScheduler(IDNamePair profile, SchedulerService schedulerService)
	{
		this.profile = profile;
		this.scheduler = schedulerService;
	}

	public void run()
	{
		try
		{
			JobManager manager = new JobManager(profile.getUserId(), scheduler.jobRegistry)
			{
				@Override
				public void runBackupJobWithKey(String backupSetId, BackupJob job) throws Exception
				{
					scheduler.runManualJob(new BackupJobRequest(backupSetId, job));
				}

				@Override
				public void runCustomJobWithKey(String backupSetId, CustomJob job) throws Exception
				{
					scheduler.runManualJob(new CustomJobRequest(backupSetId, job));
				}

				@Override
				protected void log(int impact, Object message)
				{
					String logMessage;
					if (message instanceof Throwable)
					{
						((Throwable) message).printStackTrace();
						logMessage = ((Throwable) message).getMessage();
					}
					else if (message instanceof String)
					{
						logMessage = (String) message;
					}
					else
					{
						logMessage = message.toString();
					}

					// The manager's hashCode tells instances apart in the log; impact 3 or more
					// goes to the error log.
					logMessage = "[ws.JobManager-" + hashCode() + "] [" + userName + "] (" + impact + ") " + logMessage;
					if (impact >= 3)
						scheduler.logWsError(logMessage);
					else
						scheduler.logWsInfo(logMessage);
				}
			};
			// Checking stopped and storing the manager under one lock means a stop that came first
			// prevents the start.
			synchronized (this)
			{
				if (stopped)
					return;
				jobManager = manager;
			}
			manager.startConnection();
			// Catches a stop that arrived while startConnection ran, if stopJobManager had not
			// already handled it.
			synchronized (this)
			{
				if (stopped)
					manager.stop();
			}
		}
		catch (Throwable t)
		{
			scheduler.logWsException(t);
		}
	}

	/**
	 * If run() has not created the manager yet, run() will not start it; does nothing more if it was already stopped.
	 */
	public synchronized void stopJobManager()
	{
		stopped = true;
		if (jobManager != null)
		{
			jobManager.stop();
			jobManager = null;
		}
	}

	public String getUserName()
	{
		return profile.getUserName();
	}
}
