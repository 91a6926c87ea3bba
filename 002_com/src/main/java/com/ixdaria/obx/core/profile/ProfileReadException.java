/*
 * ProfileException subtype with the four usual constructors and no added state.
 */
package com.ixdaria.obx.core.profile;

public class ProfileReadException extends ProfileException
{
	public ProfileReadException()
	{
		super();
	}

	public ProfileReadException(String message)
	{
		super(message);
	}

	public ProfileReadException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ProfileReadException(Throwable cause)
	{
		super(cause);
	}
}
