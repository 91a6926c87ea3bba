package com.ixdaria.obc;

/**
 * Adds hashed path, full path and backup job to the id and name kept by IdentifiedEntry. Values
 * are stored unchecked.
 */
public class IdentifiedBackupItem extends IdentifiedEntry
{
	private String hashedPath;
	private String fullPath;
	private String backupJob;

	public IdentifiedBackupItem(long id, String name, String hashedPath, String fullPath, String backupJob)
	{
		super(id, name);
		this.hashedPath = hashedPath;
		this.fullPath = fullPath;
		this.backupJob = backupJob;
	}

	public String getHashedPath()
	{
		return hashedPath;
	}
	
	public String getFullPath()
	{
		return fullPath;
	}
	
	public String getBackupJob()
	{
		return backupJob;
	}
}
