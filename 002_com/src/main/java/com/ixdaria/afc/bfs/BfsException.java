package com.ixdaria.afc.bfs;

/**
 * A failure of the backup file system (reading or writing backup data or its index).
 */
public class BfsException extends com.ixdaria.obc.BfsException
{
	public BfsException()
	{
		super();
	}

	public BfsException(String message)
	{
		super(message);
	}

	public BfsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
