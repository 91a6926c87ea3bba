package com.ixdaria.obc;

/**
 * Row of the index of a backup set kept from the server's listing (core.bset.file.RemoteBdb): a backup file entry. The table loads it by name.
 */
public class ab extends BackupFile
{
	public ab()
	{
		super();
	}

	public ab(ab that)
	{
		super(that);
	}

	public Object clone()
	{
		return new ab(this);
	}
}
