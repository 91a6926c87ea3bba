package com.ixdaria.obc;

/**
 * An entry of a B+-tree node: a key and the offset of the block it refers to (in a leaf the value
 * node of the key, in an inner node the child that holds the keys below it).
 */
public class BlockKeyMap extends TreeKeyMap
{
	public BlockKeyMap(Key2 key, long offset)
	{
		super(key, offset);
	}

	public long getOffset()
	{
		return getLeftRefBlockNo();
	}

	public void setOffset(long offset)
	{
		setLeftRefBlockNo(offset);
	}
}
