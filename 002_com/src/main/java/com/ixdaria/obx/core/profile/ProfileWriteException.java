/*
 * ProfileException subtype with the four usual constructors and no added state; a catch of
 * ProfileException also catches it.
 */
package com.ixdaria.obx.core.profile;

public class ProfileWriteException extends ProfileException
{
	public ProfileWriteException()
	{
		super();
	}

	public ProfileWriteException(String message)
	{
		super(message);
	}

	public ProfileWriteException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ProfileWriteException(Throwable cause)
	{
		super(cause);
	}
}
