/*
 * ProfileException subtype with the four usual constructors and no added state; a catch of
 * ProfileException also catches it.
 */
package com.ixdaria.obx.core.profile;

public class ProfileCreateException extends ProfileException
{
	public ProfileCreateException()
	{
		super();
	}

	public ProfileCreateException(String message)
	{
		super(message);
	}

	public ProfileCreateException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ProfileCreateException(Throwable cause)
	{
		super(cause);
	}
}
