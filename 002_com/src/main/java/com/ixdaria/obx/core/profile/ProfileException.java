/*
 * Base checked exception of the profile package; the create, read, write and retry exceptions all
 * extend it.
 */
package com.ixdaria.obx.core.profile;

public class ProfileException extends Exception
{
	public ProfileException()
	{
		super();
	}

	public ProfileException(String message)
	{
		super(message);
	}

	public ProfileException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ProfileException(Throwable cause)
	{
		super(cause);
	}
}
