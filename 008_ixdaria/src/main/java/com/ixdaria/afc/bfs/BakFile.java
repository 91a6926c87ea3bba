package com.ixdaria.afc.bfs;

/** A backed-up file whose data lies in BAK files, as the chunk restore resolves it. */
public class BakFile extends BaseFile
{
	public BakFile()
	{
	}

	public BakFile(com.ixdaria.obc.BackupFile f)
	{
		super(f);
	}
}
