package com.ixdaria.obx.core.action;

/**
 * A job's action can't go on.
 */
public class ActionException extends Exception
{
	public ActionException(String message)
	{
		super(message);
	}

	public ActionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
