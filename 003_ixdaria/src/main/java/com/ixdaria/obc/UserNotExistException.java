/*
 * Login failure whose default message is the USER_NOT_EXIST resource text, fetched through the
 * resources LoginException shares.
 */
package com.ixdaria.obc;

public class UserNotExistException extends LoginException
{
	public UserNotExistException()
	{
		this(getResources().getMessage("USER_NOT_EXIST"));
	}

	public UserNotExistException(String message)
	{
		super(message);
	}

	public UserNotExistException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
