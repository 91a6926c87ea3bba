/*
 * Base class of the login failures. It fetches the message resources once, when the class loads,
 * and shares them with subclasses through getResources.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

public class LoginException extends Exception
{
	private static ObcRes resources = AppConfig.getObcRes();

	public LoginException()
	{
		this(resources.getMessage("LOGIN_ERROR_UNSPECIFIED_EXCEPTION"));
	}

	public LoginException(String message)
	{
		super(message);
	}

	public LoginException(String message, Throwable cause)
	{
		// Joins the two texts with a space, so "Login failed" with cause text "timeout" gives
		// "Login failed timeout". The cause itself is not recorded, and a null cause throws
		// NullPointerException.
		super(new StringBuffer().append(message).append(" ").append(cause.getMessage()).toString());
	}

	static ObcRes getResources()
	{
		return resources;
	}
}
