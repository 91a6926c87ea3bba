/*
 * Password failure whose default message is the LOGIN_INCORRECT_LOCK_WARNING resource; a handler
 * catching PasswordIncorrectException also receives it.
 */
package com.ixdaria.obc;

public class LoginLockWarningException extends PasswordIncorrectException
{
	public LoginLockWarningException()
	{
		this(getResources().getMessage("LOGIN_INCORRECT_LOCK_WARNING"));
	}
	
	public LoginLockWarningException(String message)
	{
		super(message);
	}
	
	public LoginLockWarningException(String message, Throwable cause)
	{
		super(message,cause);
 	}
}
