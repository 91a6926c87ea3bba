package com.ixdaria.gwsbackup;

import org.json.JSONObject;

/**
 * A job running on this computer, as the server job channel lists it.
 */
public class ProcessingJob
{
	private final String pid;

	private final String jobName;

	private final String bSetId;

	private final String destId;

	/**
	 * 0 = unknown, 1 = running, 2 = hang (no running flag file).
	 */
	private int status = 0;

	public ProcessingJob(String pid, String jobName, String bSetId, String destId)
	{
		this.pid = pid == null ? "" : pid;
		this.jobName = jobName == null ? "" : jobName;
		this.bSetId = bSetId == null ? "" : bSetId;
		this.destId = destId == null ? "" : destId;
	}

	public String getPid()
	{
		return pid;
	}

	public String getJobName()
	{
		return jobName;
	}

	public String getBSetId()
	{
		return bSetId;
	}

	public String getDestId()
	{
		return destId;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Backup jobs are stopped and dumped through flag files in the backup set folder.
	 */
	public boolean isBackupJob()
	{
		return "Backup".equals(jobName);
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("Pid", pid);
		o.put("JobName", jobName);
		o.put("BSetId", bSetId);
		o.put("DestId", destId);
		o.put("Status", status);
		return o;
	}

	public static ProcessingJob fromJSON(JSONObject o)
	{
		ProcessingJob j = new ProcessingJob(o.optString("Pid", ""), o.optString("JobName", ""), o.optString("BSetId", ""), o.optString("DestId", ""));
		j.status = o.optInt("Status", 0);
		return j;
	}

	@Override
	public String toString()
	{
		return toJSON().toString();
	}
}
