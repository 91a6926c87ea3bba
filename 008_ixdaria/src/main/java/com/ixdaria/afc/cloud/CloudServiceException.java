package com.ixdaria.afc.cloud;

/**
 * A cloud service call that could not be made as asked.
 */
public class CloudServiceException extends CloudException
{
	public CloudServiceException(String message)
	{
		super(message);
	}

	public CloudServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
