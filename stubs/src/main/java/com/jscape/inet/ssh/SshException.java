/*
 * Stand-in for the commercial jscape SSH library's failure type. SecshConnection throws it from
 * methods that declare nothing, so it is unchecked here.
 */
package com.jscape.inet.ssh;

public class SshException extends RuntimeException
{
	public SshException(String message)
	{
		super(message);
	}

	public SshException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
