package com.ixdaria.obc;

/**
 * No delta is made for this file; the whole file is sent instead.
 */
public class DeltaSkipException extends DeltaException
{
	public DeltaSkipException(String message)
	{
		super(message);
	}
}
