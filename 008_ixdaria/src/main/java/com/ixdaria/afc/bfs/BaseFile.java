package com.ixdaria.afc.bfs;

/** A file record of the BAK-file index: path, backup job and data location of a file version. */
public class BaseFile extends BackupFile
{
	public BaseFile()
	{
	}

	public BaseFile(com.ixdaria.obc.BackupFile f)
	{
		super(f);
	}
}
