/*
 * BfsException subtype; the two-argument form records the cause through BfsException, which calls
 * initCause.
 */
package com.ixdaria.obc;

public class BfsTimeoutException extends BfsException
{
        public BfsTimeoutException(String message)
        {
                super(message);
        }

	public BfsTimeoutException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
