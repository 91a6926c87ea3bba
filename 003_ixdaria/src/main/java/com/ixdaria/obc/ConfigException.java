/*
 * Checked exception for configuration failures, with optional message and cause.
 */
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

	public ConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
