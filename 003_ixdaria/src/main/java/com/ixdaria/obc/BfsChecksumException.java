package com.ixdaria.obc;

/**
 * The checksum of a stored backup file does not match the one its index records.
 */
public class BfsChecksumException extends BfsException
{
	private final long expected;
	private final long actual;

	public BfsChecksumException(String message, long expected, long actual)
	{
		super(message);
		this.expected = expected;
		this.actual = actual;
	}

	public long getExpected()
	{
		return expected;
	}

	public long getActual()
	{
		return actual;
	}
}
