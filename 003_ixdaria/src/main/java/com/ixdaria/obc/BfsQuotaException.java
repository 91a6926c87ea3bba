/*
 * BfsException subtype, built from a message or from a message with its underlying cause.
 */
package com.ixdaria.obc;

public class BfsQuotaException extends BfsException
{
        public BfsQuotaException(String message)
        {
                super(message);
        }

	public BfsQuotaException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
