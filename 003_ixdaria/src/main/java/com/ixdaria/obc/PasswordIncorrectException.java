/*
 * Login failure with the PASSWORD_INCORRECT resource text as its default;
 * LoginLockWarningException extends it.
 */
package com.ixdaria.obc;

public class PasswordIncorrectException extends LoginException
{
	public PasswordIncorrectException()
	{
		this(getResources().getMessage("PASSWORD_INCORRECT"));
	}

	public PasswordIncorrectException(String message)
	{
		super(message);
	}

	public PasswordIncorrectException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
