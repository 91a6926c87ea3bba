package com.ixdaria.obc;

/**
 * Row of the file search table (BackupFileFinderThread). The table loads it by name.
 */
public class ap extends SearchFileBean
{
	public ap()
	{
		super();
	}

	public ap(ap that)
	{
		super(that);
	}

	public Object clone()
	{
		return new ap(this);
	}
}
