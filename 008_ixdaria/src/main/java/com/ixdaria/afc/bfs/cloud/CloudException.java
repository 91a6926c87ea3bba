package com.ixdaria.afc.bfs.cloud;

import java.io.IOException;

/** A failure of the backup file system of a set while its data is read for a restore. */
public class CloudException extends IOException
{
	public CloudException(String message)
	{
		super(message);
	}

	public CloudException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
