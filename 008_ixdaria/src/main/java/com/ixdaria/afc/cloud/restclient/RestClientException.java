package com.ixdaria.afc.cloud.restclient;

/**
 * A request that failed. When the server refused it, the message is the text of its reply, such
 * as an error code, and the status is the HTTP status.
 */
public class RestClientException extends Exception
{
	private int status = -1;

	public RestClientException(String message)
	{
		super(message);
	}

	public RestClientException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RestClientException(String message, int status)
	{
		super(message);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
