/*
 * A checked exception that carries an optional message and no other state.
 */
package com.ixdaria.obc;

public class AbortException extends Exception
{
	public AbortException()
	{
	}

	public AbortException(String message)
	{
		super(message);
	}
}
