package com.ixdaria.cloudbacko;

/** One slot of a partition table; the type is the hex partition type without "0x", e.g. "83" or "5" for extended. */
public class PartitionEntry
{
	private final String type;

	PartitionEntry(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
