package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.gwsbackup.ProcessingJob;

/**
 * A process on this computer that runs a job, known by its arguments: the job program's main
 * class, then APP_HOME and the backup set (<code>RunBackupSet APP_HOME SET ...</code>,
 * <code>RunCDP APP_HOME ...</code>, <code>Restore -backupset=SET ...</code>). Any other process is
 * of type "Unknown".
 */
public class JobProcess
{
	public final String pid;

	public final String bSetId;

	private final String jobType;

	public JobProcess(String pid, String[] args)
	{
		this.pid = pid;
		String type = "Unknown";
		String set = null;
		for (int i = 0; args != null && i < args.length; i++)
		{
			String a = args[i];
			String main = a.substring(a.lastIndexOf('.') + 1);
			if ("RunBackupSet".equals(main) || main.startsWith("Spool") && main.endsWith("Data") || main.startsWith("Upload") && main.endsWith("Data"))
			{
				type = "Backup";
				set = i + 2 < args.length ? args[i + 2] : null;
				break;
			}
			if ("RunCDP".equals(main))
			{
				type = "CDP";
				break;
			}
			if ("Restore".equals(main))
			{
				type = "Restore";
				for (int j = i + 1; j < args.length; j++)
				{
					if (args[j].startsWith("-backupset="))
					{
						set = args[j].substring("-backupset=".length());
					}
				}
				break;
			}
		}
		this.jobType = type;
		this.bSetId = set;
	}

	public String getJobType()
	{
		return jobType;
	}

	public ProcessingJob toProcessingJob()
	{
		return new ProcessingJob(pid, jobType, bSetId, "");
	}

	@Override
	public String toString()
	{
		return "JobProcess[pid=" + pid + ", type=" + jobType + ", bSetId=" + bSetId + "]";
	}
}
