package com.ixdaria.afc.cloud;

import java.io.IOException;

/** A storage refused a request; the status code is the storage's answer (0 when it gave none). */
public class CloudStorageException extends IOException
{
	private final int statusCode;

	public CloudStorageException(String message, int statusCode, Throwable cause)
	{
		super(message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}
}
