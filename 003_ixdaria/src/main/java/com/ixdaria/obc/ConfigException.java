package com.ixdaria.obc;

public class ConfigException extends Exception
{
	public ConfigException()
	{
	}

	public ConfigException(String message)
	{
		super(message);
	}
}
