package com.ixdaria.obc;

/** A hypervisor setting (port, product, install) that cannot be used. */
public class InvalidConfigException extends ConfigException
{
	public InvalidConfigException(String message)
	{
		super(message);
	}
}
