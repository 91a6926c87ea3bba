package com.ixdaria.cloudbacko;

/**
 * A range of a restored file that a restore stream did not read from the backup data.
 */
public abstract class RestoreStreamEvent
{
	private final int blockSeq;
	private final long position;
	private final int length;

	protected RestoreStreamEvent(int blockSeq, long position, int length)
	{
		this.blockSeq = blockSeq;
		this.position = position;
		this.length = length;
	}

	public int getBlockSeq()
	{
		return blockSeq;
	}

	public long getPosition()
	{
		return position;
	}

	public int getLength()
	{
		return length;
	}
}
