package com.ixdaria.cloudbacko.core.backup.file;

/**
 * A session on a destination of a backup set could not be opened.
 */
public class SessionException extends Exception
{
	public SessionException(String message)
	{
		super(message);
	}
}
