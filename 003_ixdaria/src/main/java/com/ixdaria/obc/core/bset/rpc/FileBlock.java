package com.ixdaria.obc.core.bset.rpc;

/**
 * The file block of a server-side copy: the file held under one backup job and name is copied
 * to another job and name, with its permission and extended type.
 */
public class FileBlock extends FieldLengthParamList
{
	public FileBlock(String backupJob, String fromBjob, String fromFile, String toBjob, String toFile, String fpmit, String etype,
		String clientVersion, int currentFileCount, int totalFileCount, long uploadedFileSize, long totalFileSize)
	{
		super(backupJob, fromBjob, fromFile, toBjob, toFile, fpmit, etype, clientVersion, currentFileCount, totalFileCount,
			uploadedFileSize, totalFileSize);
	}
}
