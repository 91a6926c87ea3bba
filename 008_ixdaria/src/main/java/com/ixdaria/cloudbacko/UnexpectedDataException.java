package com.ixdaria.cloudbacko;

/**
 * Restore data or index entries are not what the stream expects (wrong chunk, size or kind).
 */
public class UnexpectedDataException extends Exception
{
	public UnexpectedDataException(String message)
	{
		super(message);
	}
}
