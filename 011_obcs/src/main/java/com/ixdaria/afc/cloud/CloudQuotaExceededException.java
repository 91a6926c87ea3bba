package com.ixdaria.afc.cloud;

/**
 * The cloud destination refused an upload because its quota is used up.
 */
public class CloudQuotaExceededException extends QuotaExceededException
{
	public CloudQuotaExceededException(String message)
	{
		super(message);
	}
}
