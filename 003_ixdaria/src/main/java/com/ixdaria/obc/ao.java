package com.ixdaria.obc;

/**
 * Row of the folder search table (BackupFileFinderThread). The table loads it by name.
 */
public class ao extends SearchDirBean
{
	public ao()
	{
		super();
	}

	public ao(ao that)
	{
		super(that);
	}

	public Object clone()
	{
		return new ao(this);
	}
}
