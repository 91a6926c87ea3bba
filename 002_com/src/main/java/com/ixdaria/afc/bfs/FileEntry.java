package com.ixdaria.afc.bfs;

/**
 * A file entry of a backup set's index as the restore layer reads it: its path and backup job,
 * its type, and where its data lies in the destination (storage, data file, block and checksum).
 */
public interface FileEntry
{
	public String getFullPath();

	public String getName();

	public boolean isDir();

	public byte getTypeCode();

	public String getExtType();

	/** The backup job the entry was written in. */
	public String getBackupJob();

	/** The backup job the entry is listed under ("Current" or a job). */
	public String getInBackupJob();

	public long getLongBackupJob();

	public String getStorageId();

	public String getDataFilePath();

	public long getDataFileSize();

	public int getBlockSeq();

	public boolean isDelta();

	public int getFileVersion();

	public String getFileChecksum();
}
