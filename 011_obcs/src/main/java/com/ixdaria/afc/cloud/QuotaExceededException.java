package com.ixdaria.afc.cloud;

/**
 * The backup would exceed the quota of the user or module.
 */
public class QuotaExceededException extends RuntimeException
{
	public QuotaExceededException(String message)
	{
		super(message);
	}
}
