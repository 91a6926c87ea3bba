/*
 * Login failure whose default message is the LOGIN_ERROR_USER_QUOTA_EXCEEDED resource; the cause
 * form appends the cause's message to the text.
 */
package com.ixdaria.obc;

public class UserQuotaExceededException extends LoginException
{
	public UserQuotaExceededException()
	{
		this(getResources().getMessage("LOGIN_ERROR_USER_QUOTA_EXCEEDED"));
	}

	public UserQuotaExceededException(String message)
	{
		super(message);
	}

	public UserQuotaExceededException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
