package com.ixdaria.obcs;

/**
 * A file of the auto-update agent holds data it cannot use.
 */
public class InvalidDataException extends Exception
{
	public InvalidDataException(String message)
	{
		super(message);
	}
}
