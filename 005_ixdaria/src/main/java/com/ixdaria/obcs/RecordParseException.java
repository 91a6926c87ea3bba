package com.ixdaria.obcs;

/**
 * A line of a summary log that cannot be read as a record.
 */
public class RecordParseException extends Exception
{
	public RecordParseException(String message)
	{
		super(message);
	}
}
