package com.ixdaria.gwsbackup;

/**
 * A request to run a job outside of the schedule.
 */
public abstract class JobRequest
{
	private final long requestTime = System.currentTimeMillis();

	public long getRequestTime()
	{
		return requestTime;
	}

	/**
	 * The ID of the backup set the job runs on.
	 */
	public abstract String getBackupSetID();
}
