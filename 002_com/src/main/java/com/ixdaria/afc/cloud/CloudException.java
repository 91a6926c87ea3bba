/*
 * Checked exception of the cloud layer, with the four standard constructors passing straight to
 * Exception.
 */
package com.ixdaria.afc.cloud;

public class CloudException extends Exception
{
	public CloudException()
	{
		super();
	}

	public CloudException(String message)
	{
		super(message);
	}

	public CloudException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CloudException(Throwable cause)
	{
		super(cause);
	}
}
