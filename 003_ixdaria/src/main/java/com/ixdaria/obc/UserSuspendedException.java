/*
 * Login failure whose default message is the USER_SUSPENDED resource text, fetched through the
 * resources LoginException shares.
 */
package com.ixdaria.obc;

public class UserSuspendedException extends LoginException
{
	public UserSuspendedException()
	{
		this(getResources().getMessage("USER_SUSPENDED"));
	}
	
	public UserSuspendedException(String message)
	{
		super(message);
	}
	
	public UserSuspendedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
