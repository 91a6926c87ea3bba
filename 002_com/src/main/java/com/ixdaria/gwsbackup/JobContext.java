package com.ixdaria.gwsbackup;

import com.ixdaria.core.ProjectInfo;

/**
 * Where a job ran: the project (setting home) and the job's own ID.
 */
public class JobContext
{
	private final ProjectInfo projectInfo;

	private final String jobId;

	public JobContext(ProjectInfo projectInfo, String jobId)
	{
		this.projectInfo = projectInfo;
		this.jobId = jobId;
	}

	public ProjectInfo getProjectInfo()
	{
		return projectInfo;
	}

	public String getJobId()
	{
		return jobId;
	}
}
