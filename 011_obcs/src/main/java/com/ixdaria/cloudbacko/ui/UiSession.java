package com.ixdaria.cloudbacko.ui;

import com.ixdaria.core.ProjectInfo;

/**
 * The project (setting home) the client's windows work on.
 */
public class UiSession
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
