package com.ixdaria.obc;

/**
 * The KeyPath that a range scan of the B+-tree fills on its way to the first leaf.
 */
public class Messages2 extends ArrayKeyPath
{
	public Messages2()
	{
		super(200);
	}
}
