package com.ixdaria.obc;

import java.io.IOException;

/**
 * The backup server could not be reached, or answered with an HTTP error.
 */
public class ConnectionException extends IOException
{
	public ConnectionException()
	{
	}

	public ConnectionException(String message)
	{
		super(message);
	}

	public ConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
