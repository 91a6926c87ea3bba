package com.ixdaria.obcs;

/**
 * A backup job of a set, named by its yyyy-MM-dd-HH-mm-ss timestamp.
 */
public class Item
{
	private final String name;

	public Item(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
