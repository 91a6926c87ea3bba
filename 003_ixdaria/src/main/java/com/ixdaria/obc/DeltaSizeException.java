package com.ixdaria.obc;

/**
 * The file read for a delta was not of the size expected.
 */
public class DeltaSizeException extends DeltaException
{
	private final long expectedSize;
	private final long actualSize;

	public DeltaSizeException(String message, long expectedSize, long actualSize)
	{
		super(message);
		this.expectedSize = expectedSize;
		this.actualSize = actualSize;
	}

	public long getExpectedSize()
	{
		return expectedSize;
	}

	public long getActualSize()
	{
		return actualSize;
	}
}
