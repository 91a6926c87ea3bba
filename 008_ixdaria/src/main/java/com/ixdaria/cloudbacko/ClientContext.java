package com.ixdaria.cloudbacko;

import com.ixdaria.core.ProjectInfo;

/**
 * The client installation (application and setting home) that a job runs in.
 */
public class ClientContext
{
	private final ProjectInfo projectInfo;

	public ClientContext(ProjectInfo projectInfo)
	{
		if (projectInfo == null)
		{
			throw new IllegalStateException("No project");
		}
		this.projectInfo = projectInfo;
	}

	public ProjectInfo getProjectInfo()
	{
		return projectInfo;
	}
}
