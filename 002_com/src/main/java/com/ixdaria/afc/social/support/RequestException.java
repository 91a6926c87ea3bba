package com.ixdaria.afc.social.support;

/**
 * A request that lacks or misstates what it must carry.
 */
public class RequestException extends Exception
{
	public RequestException(String message)
	{
		super(message);
	}
}
