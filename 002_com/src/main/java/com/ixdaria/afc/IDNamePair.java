package com.ixdaria.afc;

/**
 * The ID and name of a user, as a pair (e.g. the key of a scheduler).
 */
public class IDNamePair
{
	private final String id;

	private final String name;

	public IDNamePair(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getUserId()
	{
		return id;
	}

	public String getUserName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof IDNamePair && java.util.Objects.equals(id, ((IDNamePair) o).id) && java.util.Objects.equals(name, ((IDNamePair) o).name);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(id, name);
	}

	@Override
	public String toString()
	{
		return name + " (" + id + ")";
	}
}
