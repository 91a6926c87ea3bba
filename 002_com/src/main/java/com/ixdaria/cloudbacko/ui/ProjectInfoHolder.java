package com.ixdaria.cloudbacko.ui;

import com.ixdaria.core.ProjectInfo;

/**
 * The project (installation and setting home) a web application works on.
 */
public class ProjectInfoHolder
{
	private static volatile ProjectInfo projectInfo = null;

	public static ProjectInfo getProjectInfo()
	{
		return projectInfo;
	}

	public static void setProjectInfo(ProjectInfo p)
	{
		projectInfo = p;
	}
}
