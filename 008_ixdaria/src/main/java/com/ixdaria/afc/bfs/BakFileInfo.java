package com.ixdaria.afc.bfs;

/** A file version whose data lies in one BAK file, with where that BAK file is. */
public class BakFileInfo extends BaseFile
{
	public BakFileInfo(com.ixdaria.obc.BackupFile f)
	{
		super(f);
	}

	/** The ID of the file record. */
	public long getId()
	{
		return getFileID();
	}

	/** True when the BAK file holds no data (the file is all zeros or empty). */
	public boolean isZeroLength()
	{
		return getDataFileSize() == 0;
	}
}
