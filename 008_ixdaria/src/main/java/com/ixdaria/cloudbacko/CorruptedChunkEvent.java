package com.ixdaria.cloudbacko;

/**
 * A corrupted chunk that the stream replaced by zeros.
 */
public class CorruptedChunkEvent extends RestoreStreamEvent
{
	private final Throwable cause;

	public CorruptedChunkEvent(int blockSeq, long position, int length, Throwable cause)
	{
		super(blockSeq, position, length);
		this.cause = cause;
	}

	public Throwable getCause()
	{
		return cause;
	}
}
