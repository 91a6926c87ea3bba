package com.ixdaria.afc.vmware.vddk;

/**
 * The changed-block information of a disk could not be had; the caller falls back to a full copy.
 */
public class VddkDeltaException extends VddkException
{
	public VddkDeltaException(String message)
	{
		super(message);
	}

	public VddkDeltaException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
