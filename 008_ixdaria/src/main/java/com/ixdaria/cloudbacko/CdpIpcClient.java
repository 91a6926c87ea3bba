package com.ixdaria.cloudbacko;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Talks to a running job of a backup set through its flag files in the set's IPC folder: the job
 * keeps a <code>running</code> file in its folder while it runs and ends when a
 * <code>stop</code> file appears there.
 */
public class CdpIpcClient
{
	private static final long STOP_WAIT = Long.getLong("CdpIpcClient.stopWaitMillis", 60000L);

	private final File jobDir;

	/**
	 * @param ipcHome  the IPC folder of the backup set
	 * @param jobName  the job, see {@link #getJobName}
	 * @param locale   the language of the job's messages (the flag files carry none)
	 * @param listener a progress listener (the flag files report no progress)
	 * @throws FileNotFoundException when the set has no IPC folder (no job ever ran)
	 */
	public CdpIpcClient(File ipcHome, String jobName, Locale locale, Object listener) throws FileNotFoundException
	{
		if (ipcHome == null || !ipcHome.isDirectory())
		{
			throw new FileNotFoundException("No IPC folder '" + ipcHome + "'");
		}
		this.jobDir = new File(ipcHome, jobName);
	}

	/**
	 * The name of a job: set type, set name, action and mode, e.g. "FILE_Docs_BACKUP_CDP".
	 */
	public static String getJobName(String setType, String setName, String action, String mode)
	{
		return (setType + "_" + setName + "_" + action + "_" + mode).replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	public File getJobDir()
	{
		return jobDir;
	}

	public boolean isRunning()
	{
		return new File(jobDir, "running").exists();
	}

	/**
	 * Asks the job to stop and waits (at most a minute) until it has.
	 *
	 * @return whether the job stopped in time
	 */
	public boolean stop() throws IOException, InterruptedException
	{
		if (!isRunning())
		{
			return true;
		}
		new File(jobDir, "stop").createNewFile();
		long end = System.currentTimeMillis() + STOP_WAIT;
		while (isRunning() && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		return !isRunning();
	}
}
