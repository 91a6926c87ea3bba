package com.ixdaria.afc.bfs;

import java.io.File;

/** A restore path as the restore records it for one chunk's file (by file ID). */
public class RestorePathRecord extends RestorePath
{
	private final long fileID;

	public RestorePathRecord(long fileID, RestoreFile file, File target)
	{
		super(file, target);
		this.fileID = fileID;
	}

	public long getFileID()
	{
		return fileID;
	}
}
