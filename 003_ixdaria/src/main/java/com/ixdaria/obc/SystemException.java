package com.ixdaria.obc;

/**
 * Failure of a local store (block database, backup file system) that callers may catch or let pass.
 */
public class SystemException extends RuntimeException
{
	public SystemException(String message)
	{
		super(message);
	}

	public SystemException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
