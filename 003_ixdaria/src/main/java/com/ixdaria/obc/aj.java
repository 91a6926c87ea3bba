package com.ixdaria.obc;

/**
 * Key of the index of a backup set kept from the server's listing (core.bset.file.RemoteBdb). The table loads it by name.
 */
public class aj extends BackupFileKey
{
	public aj()
	{
		super();
	}

	public aj(aj that)
	{
		super(that);
	}

	public Object clone()
	{
		return new aj(this);
	}
}
