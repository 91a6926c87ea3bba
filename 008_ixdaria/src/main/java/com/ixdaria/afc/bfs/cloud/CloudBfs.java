package com.ixdaria.afc.bfs.cloud;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.RestoreFile;

import java.io.IOException;
import java.io.InputStream;

/** The backup file system of a set as the chunk sources read it: BAK files and version 2 files. */
public interface CloudBfs extends CloudFileSystem
{
	/** The BAK file that holds the data of a file version, with its entries. */
	BfsFile getBackupEntry(String inBackupJob, String fullPath, String backupJob, int blockSeq, boolean delta, int fileVersion, boolean deleted) throws CloudBfsException;

	/** The block of a version 2 file, with its entries. */
	BfsFile getV2BackupEntry(String inBackupJob, String fullPath, long backupJob, int blockSeq) throws CloudBfsException;

	/** The ID of the version 2 file an IFDv3 file refers to, or -1. */
	long getV2FileId(RestoreFile file, boolean deleted) throws CloudBfsException;

	BackupFile findBackupFile(String indexKey, long fileId, boolean deleted, boolean attributeOnly) throws CloudBfsException;

	InputStream openV2FileStream(String inBackupJob, String fullPath, String type, String backupJob) throws IOException;

	CloudDestinations getStorageManager();
}
