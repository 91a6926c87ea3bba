package com.ixdaria.obc.core.bset.file;

/**
 * A volume shadow copy (snapshot) could not be made or used.
 */
public class ShadowExpt extends RuntimeException
{
	public ShadowExpt(String message)
	{
		super(message);
	}

	public ShadowExpt(String message, Throwable cause)
	{
		super(message, cause);
	}
}
