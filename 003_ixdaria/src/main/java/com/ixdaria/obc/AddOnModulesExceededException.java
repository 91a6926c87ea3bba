/*
 * Login failure whose no-argument form takes its message from the
 * LOGIN_ERROR_ADD_ON_MODULES_EXCEEDED resource; the cause form folds the cause's message into the
 * text.
 */
package com.ixdaria.obc;

public class AddOnModulesExceededException extends LoginException
{
	public AddOnModulesExceededException()
	{
		this(getResources().getMessage("LOGIN_ERROR_ADD_ON_MODULES_EXCEEDED"));
	}

	public AddOnModulesExceededException(String message)
	{
		super(message);
	}

	public AddOnModulesExceededException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
