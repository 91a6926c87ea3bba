package com.ixdaria.afc.vssdatabase;

/**
 * A Windows volume shadow copy (VSS) step failed.
 */
public class VSSException extends Exception
{
	public VSSException(String message)
	{
		super(message);
	}
}
