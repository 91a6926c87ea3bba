package com.ixdaria.obc;

/**
 * A cipher refused its key or its parameters at initialisation.
 */
public class CryptoInitException extends Exception
{
	public CryptoInitException(String message)
	{
		super(message);
	}

	public CryptoInitException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
