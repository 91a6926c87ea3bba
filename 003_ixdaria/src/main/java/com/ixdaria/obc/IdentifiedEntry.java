package com.ixdaria.obc;

/** An entry known by a numeric id and a name. */
public class IdentifiedEntry
{
	private final long id;
	private final String name;

	public IdentifiedEntry(long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/** The id and name under the names the delete entries use. */
	public long getIndex()
	{
		return id;
	}

	public String getTarget()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
