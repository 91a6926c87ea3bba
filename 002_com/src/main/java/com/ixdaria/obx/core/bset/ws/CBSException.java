/*
 * Checked exception that job-manager requests throw; JobException extends it with a numeric code
 * for the server.
 */
package com.ixdaria.obx.core.bset.ws;

public class CBSException extends Exception
{
	public CBSException()
	{
		super();
	}

	public CBSException(String message)
	{
		super(message);
	}

	public CBSException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CBSException(Throwable cause)
	{
		super(cause);
	}
}
