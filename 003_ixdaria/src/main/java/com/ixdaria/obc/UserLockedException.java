/*
 * Login failure whose default message is the USER_LOCKED resource text; the cause form appends the
 * cause's message.
 */
package com.ixdaria.obc;

public class UserLockedException extends LoginException
{
	public UserLockedException()
	{
		this(getResources().getMessage("USER_LOCKED"));
	}

	public UserLockedException(String message)
	{
		super(message);
	}

	public UserLockedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
