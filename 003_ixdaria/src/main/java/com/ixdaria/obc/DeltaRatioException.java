package com.ixdaria.obc;

/**
 * The delta grew beyond the largest size allowed for it; the whole file is sent instead.
 */
public class DeltaRatioException extends DeltaException
{
	public DeltaRatioException(String message)
	{
		super(message);
	}
}
