package com.ixdaria.cloudbacko;

import java.io.IOException;

/**
 * A cache file can't be read or written (e.g. it is already removed).
 */
public class CacheFileException extends IOException
{
	public CacheFileException(String message)
	{
		super(message);
	}
}
