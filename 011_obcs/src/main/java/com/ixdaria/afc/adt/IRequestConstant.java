package com.ixdaria.afc.adt;

/**
 * Request constants shared by the backup commands.
 */
public interface IRequestConstant
{
	/** How a backup job was started. */
	enum BackupJobMode
	{
		MANUAL, SCHEDULE, CONTINUOUS
	}
}
