package com.ixdaria.obcs;

/**
 * A MAPI property tag: a 16-bit property ID in the high half and a 16-bit property type in the
 * low half. One immutable wrapper serves every MAPI property-tag table.
 */
public class PropertyTag
{
	private final long tag;

	public PropertyTag(long tag)
	{
		this.tag = tag;
	}

	public long getTag()
	{
		return tag;
	}

	public int getId()
	{
		return (int) ((tag >>> 16) & 0xFFFF);
	}

	public int getType()
	{
		return (int) (tag & 0xFFFF);
	}

	public boolean equals(Object o)
	{
		return o instanceof PropertyTag && ((PropertyTag) o).tag == tag;
	}

	public int hashCode()
	{
		return Long.hashCode(tag);
	}

	public String toString()
	{
		return String.format("0x%08X", tag);
	}
}
