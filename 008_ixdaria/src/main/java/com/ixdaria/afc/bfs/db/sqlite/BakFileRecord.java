package com.ixdaria.afc.bfs.db.sqlite;

/**
 * A BAK file (the stored data of one block file) as the index knows it: the block it holds and
 * its size in bytes.
 */
public class BakFileRecord
{
	public final long backupJob;
	public final int blockSeq;
	public final int chunkNo;
	public final long size;

	public BakFileRecord(long backupJob, int blockSeq, int chunkNo, long size)
	{
		this.backupJob = backupJob;
		this.blockSeq = blockSeq;
		this.chunkNo = chunkNo;
		this.size = size;
	}
}
