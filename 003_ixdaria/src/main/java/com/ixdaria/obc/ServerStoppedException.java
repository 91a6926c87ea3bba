/*
 * Login failure whose default message is the SERVER_STOPPED resource text, fetched through the
 * resources LoginException shares.
 */
package com.ixdaria.obc;

public class ServerStoppedException extends LoginException
{
	public ServerStoppedException()
	{
		this(getResources().getMessage("SERVER_STOPPED"));
	}

	public ServerStoppedException(String message)
	{
		super(message);
	}

	public ServerStoppedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
