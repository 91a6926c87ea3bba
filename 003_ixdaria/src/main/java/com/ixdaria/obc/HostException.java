package com.ixdaria.obc;

/**
 * A virtualization host that is not ready to be used after connecting.
 */
public class HostException extends ConfigException
{
	public HostException(String message)
	{
		super(message);
	}
}
