/*
 * A checked exception that can be built with or without a message.
 */
package com.ixdaria.obc;

public class ObcException extends Exception
{
	public ObcException()
	{
		super();
	}

	public ObcException(String message)
	{
		super(message);
	}
}
