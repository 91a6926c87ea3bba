package com.ixdaria.afc.bfs.cloud;

import com.ixdaria.afc.bfs.BfsException;

/**
 * A failure of the backup file system at a cloud destination.
 */
public class CloudBfsException extends BfsException
{
	public CloudBfsException(String message)
	{
		super(message);
	}

	public CloudBfsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
