package com.ixdaria.afc.bfs;

/** A BAK file of a file version as the index lists it for a restore. */
public class BakFileRecord extends BakFileInfo
{
	public BakFileRecord(com.ixdaria.obc.BackupFile f)
	{
		super(f);
	}

	public boolean isEmpty()
	{
		return isZeroLength();
	}
}
