package com.ixdaria.obc;

/** A folder of backup files could not be listed. */
public class FileListException extends Exception
{
	public FileListException(String message)
	{
		super(message);
	}

	public FileListException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
