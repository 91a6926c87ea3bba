package com.ixdaria.obx.core.restore.file;

/**
 * A request to restore a backup set's chosen items as they were backed up, to a path.
 */
public class RawRestoreRequest
{
	private final boolean restoreAll;

	private final String backupSetId;

	private final String destinationPath;

	public RawRestoreRequest(boolean restoreAll, String backupSetId, String destinationPath)
	{
		this.restoreAll = restoreAll;
		this.backupSetId = backupSetId;
		this.destinationPath = destinationPath;
	}

	/** Whether the whole set is restored rather than the chosen items. */
	public boolean isRestoreAll()
	{
		return restoreAll;
	}

	public String getBackupSetId()
	{
		return backupSetId;
	}

	public String getDestinationPath()
	{
		return destinationPath;
	}
}
