package com.ixdaria.obc;

/**
 * A backup file or folder that the backup file system was asked for does not exist.
 */
public class BfsNotFoundException extends BfsException
{
	public BfsNotFoundException(String message)
	{
		super(message);
	}
}
