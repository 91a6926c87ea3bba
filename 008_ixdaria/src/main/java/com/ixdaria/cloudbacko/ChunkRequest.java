package com.ixdaria.cloudbacko;

/**
 * Asks the index for the chunks of one block of a BAK file: the block's backup job, sequence and
 * chunk number, and whether it is a shared (whole-file data) block.
 */
public class ChunkRequest
{
	final boolean shared;
	final long backupJob;
	final int blockSeq;
	final int chunkNo;

	public ChunkRequest(boolean shared, long backupJob, int blockSeq, int chunkNo)
	{
		this.shared = shared;
		this.backupJob = backupJob;
		this.blockSeq = blockSeq;
		this.chunkNo = chunkNo;
	}
}
