package com.ixdaria.cloudbacko;

/**
 * The restore cache can't serve a request (no handle for the group, invalid group size).
 */
public class RestoreCacheException extends CacheException
{
	public RestoreCacheException(String message)
	{
		super(message);
	}
}
