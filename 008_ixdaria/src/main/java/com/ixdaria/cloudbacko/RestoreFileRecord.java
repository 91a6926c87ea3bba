package com.ixdaria.cloudbacko;

/**
 * A file of the index that uses a chunk, as the file-chunk queries read it: its id, folder and
 * name, the jobs it was backed up by and is listed in, its extended type and type code; with the
 * backup job and set of the restore that asked.
 */
public class RestoreFileRecord
{
	private final String backupJob;
	private final String backupSet;
	private final long id;
	private final String dirPath;
	private final String name;
	private final long backupByJob;
	private final long backupInJob;
	private final String extType;
	private final byte type;

	public RestoreFileRecord(String backupJob, String backupSet, long id, String dirPath, String name, long backupByJob, long backupInJob, String extType, byte type)
	{
		this.backupJob = backupJob;
		this.backupSet = backupSet;
		this.id = id;
		this.dirPath = dirPath;
		this.name = name;
		this.backupByJob = backupByJob;
		this.backupInJob = backupInJob;
		this.extType = extType;
		this.type = type;
	}

	public String getBackupJob()
	{
		return backupJob;
	}

	public String getBackupSet()
	{
		return backupSet;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * The file's full path: its folder's path and its name.
	 */
	public String getFilePath()
	{
		if (dirPath == null || dirPath.isEmpty())
		{
			return name;
		}
		return dirPath.endsWith("/") || dirPath.endsWith("\\") ? dirPath + name : dirPath + "/" + name;
	}

	public long getBackupByJob()
	{
		return backupByJob;
	}

	public long getBackupInJob()
	{
		return backupInJob;
	}

	public String getExtType()
	{
		return extType;
	}

	public byte getType()
	{
		return type;
	}

	/** The record's backup source code (the type column of the index). */
	public byte getBackupSource()
	{
		return type;
	}

	/** Names this file version among those of all indexes of the set. */
	public String getFileKey()
	{
		return backupSet + "/" + id;
	}

	/** What tells this file version from others of the same path: its key. */
	public String getHash()
	{
		return getFileKey();
	}

	/** The size is not part of the chunk listing: -1. */
	public long getSize()
	{
		return -1;
	}
}
