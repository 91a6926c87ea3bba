package com.ixdaria.cloudbacko;

/**
 * Keeps the result of the last web UI job: which set, when it ended, and whether it was stopped.
 */
public class ResultListener
{
	private static volatile String lastBackupSetID = null;
	private static volatile long lastEndTime = 0;
	private static volatile boolean lastStopped = false;

	public void jobEnded(String backupSetID, boolean stopped)
	{
		lastBackupSetID = backupSetID;
		lastStopped = stopped;
		lastEndTime = System.currentTimeMillis();
	}

	public static String getLastBackupSetID()
	{
		return lastBackupSetID;
	}

	public static long getLastEndTime()
	{
		return lastEndTime;
	}

	public static boolean isLastStopped()
	{
		return lastStopped;
	}
}
