package com.ixdaria.gwsbackup;

import com.ixdaria.core.ProjectInfo;

import java.io.File;

/**
 * The flag files of the jobs of a backup set (in its folder): <code>running</code> while a job
 * runs, <code>stop</code> to ask it to stop, <code>diagnostic</code> to ask for a status dump.
 */
public class BackupJobRegistry
{
	/**
	 * Removes flag files left over by a job that is no longer running, so that the next job of the
	 * set is not stopped or dumped at once.
	 */
	public static void cleanUp(ProjectInfo projectInfo, String sBackupSetID)
	{
		File dir = projectInfo.getBSetFolder(sBackupSetID);
		if (new File(dir, "running").exists())
		{
			return;
		}
		new File(dir, "stop").delete();
		new File(dir, "diagnostic").delete();
	}
}
