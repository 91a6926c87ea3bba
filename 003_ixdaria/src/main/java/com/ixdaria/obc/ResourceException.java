/*
 * Checked exception that the restore listing code throws on unexpected reply XML tags.
 */
package com.ixdaria.obc;

public class ResourceException
	extends Exception
{

	public ResourceException()
	{
		super("Unspecified [RestoreListCmd.Expt]");
	}

	public ResourceException(String s)
	{
		super(s);
	}
}
