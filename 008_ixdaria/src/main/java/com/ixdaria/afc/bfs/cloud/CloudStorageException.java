package com.ixdaria.afc.bfs.cloud;

/** A storage of the backup file system refused or failed a read. */
public class CloudStorageException extends com.ixdaria.afc.cloud.CloudStorageException
{
	public CloudStorageException(String message, int statusCode, Throwable cause)
	{
		super(message, statusCode, cause);
	}
}
