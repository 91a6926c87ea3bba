package com.ixdaria.obc;

/**
 * The delta failed in a way that a new attempt may mend.
 */
public class RetryableDeltaException extends DeltaException
{
	public RetryableDeltaException(String message)
	{
		super(message);
	}
}
