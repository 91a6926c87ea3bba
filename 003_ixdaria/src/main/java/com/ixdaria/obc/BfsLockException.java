/*
 * BfsException subtype whose constructors pass the message and cause unchanged to the base class.
 */
package com.ixdaria.obc;

public class BfsLockException extends BfsException
{
        public BfsLockException(String message)
        {
                super(message);
        }

	public BfsLockException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
