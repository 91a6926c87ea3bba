/*
 * Unchecked exception whose four standard constructors each pass straight to RuntimeException, so
 * callers need not declare it.
 */
package com.ixdaria.afc.adt;

public class TransientException extends RuntimeException
{
	public TransientException()
	{
		super();
	}

	public TransientException(String message)
	{
		super(message);
	}

	public TransientException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TransientException(Throwable cause)
	{
		super(cause);
	}
}
