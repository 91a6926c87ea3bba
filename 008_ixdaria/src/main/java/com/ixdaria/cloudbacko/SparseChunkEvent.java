package com.ixdaria.cloudbacko;

/**
 * A sparse range (no stored data) that the stream skipped.
 */
public class SparseChunkEvent extends RestoreStreamEvent
{
	public SparseChunkEvent(int blockSeq, long position, int length)
	{
		super(blockSeq, position, length);
	}
}
