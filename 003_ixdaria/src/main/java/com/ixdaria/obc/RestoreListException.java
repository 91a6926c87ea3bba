package com.ixdaria.obc;

/**
 * Thrown when the list of files to restore cannot be had.
 */
public class RestoreListException extends Exception
{
	public RestoreListException(String message)
	{
		super(message);
	}
}
