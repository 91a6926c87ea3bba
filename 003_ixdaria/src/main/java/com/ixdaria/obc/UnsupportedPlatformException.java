package com.ixdaria.obc;

/** The operating system of this machine has no support for the hypervisor. */
public class UnsupportedPlatformException extends ConfigException
{
	public UnsupportedPlatformException(String message)
	{
		super(message);
	}
}
