package com.ixdaria.afc.vmware.vddk;

/**
 * A failure of the virtual disk library or of a step that needs it.
 */
public class VddkException extends Exception
{
	public VddkException(String message)
	{
		super(message);
	}

	public VddkException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
