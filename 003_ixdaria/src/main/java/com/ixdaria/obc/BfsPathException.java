/*
 * Another BfsException subtype; the message and optional cause go straight to BfsException's
 * constructors.
 */
package com.ixdaria.obc;

public class BfsPathException extends BfsException
{
        public BfsPathException(String message)
        {
                super(message);
        }

	public BfsPathException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
