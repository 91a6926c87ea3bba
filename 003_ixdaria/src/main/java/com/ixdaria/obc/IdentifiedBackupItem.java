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

	/*
	 * DeleteEntry passes target full path, job name and type in the places of the hashed path,
	 * full path and backup job, and reads them back under its own names.
	 */
	public String getTargetFullPath()
	{
		return hashedPath;
	}

	public String getJobName()
	{
		return fullPath;
	}

	public String getType()
	{
		return backupJob;
	}
}
