package com.ixdaria.obc;

/**
 * Key of the file and folder search tables (BackupFileFinderThread): a backup item's path and time. The table loads it by name.
 */
public class aq extends SearchItemKey
{
	public aq()
	{
		super();
	}

	public aq(aq that)
	{
		super(that);
	}

	public Object clone()
	{
		return new aq(this);
	}
}
