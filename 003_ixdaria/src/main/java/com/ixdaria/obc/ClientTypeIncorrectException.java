/*
 * Login failure with the CLIENT_TYPE_INCORRECT resource text as its default; the cause constructor
 * appends the cause's message instead of keeping the cause object.
 */
package com.ixdaria.obc;

/**
 * Login exception for an incorrect client type.
 */
public class ClientTypeIncorrectException extends LoginException
{
	public ClientTypeIncorrectException()
	{
		this(getResources().getMessage("CLIENT_TYPE_INCORRECT"));
	}

	public ClientTypeIncorrectException(String message)
	{
		super(message);
	}

	public ClientTypeIncorrectException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
