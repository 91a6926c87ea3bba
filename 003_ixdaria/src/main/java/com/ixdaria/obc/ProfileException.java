package com.ixdaria.obc;

/** A setting of the backup set that a step of the backup cannot work with. */
public class ProfileException extends RuntimeException
{
	public ProfileException(String message)
	{
		super(message);
	}
}
