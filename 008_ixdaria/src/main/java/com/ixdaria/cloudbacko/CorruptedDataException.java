package com.ixdaria.cloudbacko;

/**
 * Restored data is damaged (e.g. its checksum does not match the backup's).
 */
public class CorruptedDataException extends Exception
{
	public CorruptedDataException(String message)
	{
		super(message);
	}
}
