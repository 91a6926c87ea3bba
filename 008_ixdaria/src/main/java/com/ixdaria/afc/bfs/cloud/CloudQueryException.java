package com.ixdaria.afc.bfs.cloud;

/**
 * A query on the index of a backup set failed.
 */
public class CloudQueryException extends Exception
{
	public CloudQueryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
