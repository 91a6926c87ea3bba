package com.ixdaria.obc;

/**
 * A VM that was powered off for its backup could not be powered on again.
 */
public class VmPowerOnException extends ConfigException
{
	public VmPowerOnException(String message)
	{
		super(message);
	}
}
