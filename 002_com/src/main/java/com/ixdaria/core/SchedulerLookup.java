package com.ixdaria.core;

/**
 * Finds the project (setting home) that runs the jobs of a user, optionally of one backup set.
 */
public interface SchedulerLookup
{
	ProjectInfo getScheduler(String key, String sBackupSetID, boolean bIsUserIDAsKey);

	String getSchedulerKey(ProjectInfo uprf, boolean bIsUserIDAsKey);
}
