package com.ixdaria.afc.vmware.vddk;

/**
 * A link of a delta chain is missing or does not match its base.
 */
public class BrokenDeltaException extends VddkDeltaException
{
	public BrokenDeltaException(String message)
	{
		super(message);
	}
}
