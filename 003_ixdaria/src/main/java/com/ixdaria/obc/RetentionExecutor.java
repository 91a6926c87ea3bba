/*
 * Applies a backup set's extra local backup retention settings to a change-file input and reports
 * progress through the listener. It returns early when there is no set or purging is off. For a
 * non-negative count it calls removeJobsByTime for DAYS or removeOldJobs for JOBS.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;

/**
 * Manages the Remove jobs operation.
 * 
 */
public class RetentionExecutor
{

	//--- Private class variables ---------------------------------------------
	
	private AppConfig user;
	private BackupSet job;
	
	private GeneralEvent listener;
	
	private ObcRes messages = AppConfig.getObcRes();
	
	/**
	 * Constructor.
	 * 
	 * @param user the user account that is removing jobs
	 * @param job the backup set whose retention policy is applied
	 * @param listener the event listener for progress messages
	 */
	public RetentionExecutor(AppConfig user, BackupSet job, GeneralEvent listener)
	{
		this.user = user;
		this.job = job;		
		this.listener = listener;
	}

	public void applyRetention(ChangeFileInputBackupSet changeFileInput)
	{
		try
		{
			if (job == null)
				return;
				
			ExtraLocalBackup backup = job.getExtraLocalBackup();
			if(!backup.isPurge())
				return;
				
			String message = messages.getMessage("BS_START_RETENTION_POLICY");
			listener.fireInfoEvent(message);
			
			int value = backup.getRetentionCount();
			String unit = backup.getRetentionUnit();
			
			// A negative count skips both removal and the end message, so only the start message
			// is sent.
			if (value >= 0)
			{
				// Any unit other than JOBS uses the day wording. For example, unit JOBS with count
				// 3 reports 3 with the JOB_S text, then calls removeOldJobs(3, null).
				String unitKey = "DAY_S";	
				if ("JOBS".equals(unit))
					unitKey = "JOB_S";				
					
				message = messages.getMessage("BS_RETENTION_POLICY_DETAIL", 
					new Integer(value), messages.getMessage(unitKey));
				listener.fireInfoEvent(message);
				
				if ("DAYS".equals(unit))
					changeFileInput.removeJobsByTime(job.getTimeZone(), value, null);
				else if ("JOBS".equals(unit))				
				{
					changeFileInput.removeOldJobs(value, null);
				}
					
				message = messages.getMessage("BS_END_RETENTION_POLICY");
				listener.fireInfoEvent(message);
			}
		}
		catch (Exception e)
		{
			// Any failure is printed to standard output with the user's login name and is not
			// rethrown.
			System.out.println("[removeJobs error] User='"+user.getUserConfig().getLoginName()+"' "+e.getMessage());
		}
	}
}
