package com.ixdaria.cloudbacko;

/**
 * The restore cache could not serve or store a chunk.
 */
public class CacheException extends Exception
{
	public CacheException(String message)
	{
		super(message);
	}

	public CacheException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
