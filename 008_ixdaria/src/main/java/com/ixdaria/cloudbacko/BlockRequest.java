package com.ixdaria.cloudbacko;

/**
 * Asks the index for the chunks of one block of a version 2 backup file: its backup job and
 * block sequence.
 */
public class BlockRequest
{
	final long backupJob;
	final int blockSeq;

	public BlockRequest(long backupJob, int blockSeq)
	{
		this.backupJob = backupJob;
		this.blockSeq = blockSeq;
	}
}
