/*
 * Login failure whose default message is the resource text under ACB_NOT_SUPPORT_OS, fetched
 * through the resources LoginException shares.
 */
package com.ixdaria.obc;

public class AcbNotSupportedException extends LoginException
{
	public AcbNotSupportedException()
	{
		this(getResources().getMessage("ACB_NOT_SUPPORT_OS"));
	}
	
	public AcbNotSupportedException(String message)
	{
		super(message);
	}
	
	public AcbNotSupportedException(String message, Throwable cause)
	{
		super(message, cause);
	}	
}
