package com.ixdaria.obcs;

/**
 * One due run of a backup set as the database schedulers see it: a ScheduledPeriod under the
 * names of BaseBSetScheduler's subclasses. An interval period counts as manual and is told apart
 * by its start time (jobId); its end time is the time the run may last until.
 */
public class BackupJob
{
	public boolean manual;
	public long jobId;
	public String jobType;
	public String backupSetName;
	public String databaseName;
	public long scheduledTime;
	public boolean checkServerRunning;

	public BackupJob(ScheduledPeriod period, String backupSetName)
	{
		this.manual = period.hasInterval;
		this.jobId = period.startTime;
		this.jobType = period.name;
		this.backupSetName = backupSetName;
		this.databaseName = period.type;
		this.scheduledTime = period.endTime;
		this.checkServerRunning = period.enabled;
	}
}
