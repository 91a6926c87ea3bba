package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;

/**
 * Where the web UI's actions find the job to run and the project it runs in.
 */
public class ServiceLocator
{
	private static volatile BackupConfig backupConfig = null;

	public static BackupConfig getBackupConfig()
	{
		return backupConfig;
	}

	public static void setBackupConfig(BackupConfig config)
	{
		backupConfig = config;
	}

	public static ClientContext getClientContext()
	{
		return new ClientContext(ProjectInfoHolder.getProjectInfo());
	}
}
