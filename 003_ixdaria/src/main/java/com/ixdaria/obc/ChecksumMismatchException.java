package com.ixdaria.obc;

import java.io.IOException;

/** A file's checksum differs from the one expected: the file changed while it was read. */
public class ChecksumMismatchException extends IOException
{
	private final long expected;
	private final long actual;

	public ChecksumMismatchException(long expected, long actual)
	{
		super("Checksum mismatch: expected " + expected + ", actual " + actual);
		this.expected = expected;
		this.actual = actual;
	}

	public long getExpected() { return expected; }
	public long getActual() { return actual; }
}
