package com.ixdaria.cloudbacko;

/**
 * The data of a chunk can't be had from the restore cache (removed, never cached, or the cache is
 * gone).
 */
public class DataUnavailableException extends Exception
{
	public DataUnavailableException(String message)
	{
		super(message);
	}
}
