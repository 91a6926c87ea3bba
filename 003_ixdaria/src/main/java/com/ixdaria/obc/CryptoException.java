package com.ixdaria.obc;

/**
 * A cipher could not be created or could not process its data.
 */
public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}

	public CryptoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
