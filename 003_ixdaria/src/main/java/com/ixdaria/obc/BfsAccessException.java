/*
 * BfsException subtype; both constructors forward the message and optional cause to BfsException.
 */
package com.ixdaria.obc;

public class BfsAccessException extends BfsException
{
        public BfsAccessException(String message)
        {
                super(message);
        }

	public BfsAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
