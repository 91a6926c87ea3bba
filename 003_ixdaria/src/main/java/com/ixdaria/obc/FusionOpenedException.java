package com.ixdaria.obc;

/**
 * The VM is open in the local hypervisor's window, so no snapshot can be taken of it.
 */
public class FusionOpenedException extends ConfigException
{
	public FusionOpenedException(String message)
	{
		super(message);
	}
}
