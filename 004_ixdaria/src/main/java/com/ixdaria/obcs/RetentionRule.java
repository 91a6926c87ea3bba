package com.ixdaria.obcs;

/**
 * An extra retention rule of a set: keep this many snapshots of the given type (e.g. weekly).
 */
public class RetentionRule implements Cloneable
{
	private final String type;
	private final int count;

	public RetentionRule(String type, int count)
	{
		this.type = type;
		this.count = count;
	}

	public String getType()
	{
		return type;
	}

	public int getCount()
	{
		return count;
	}

	public boolean equals(Object o)
	{
		return o instanceof RetentionRule && type.equals(((RetentionRule) o).type) && count == ((RetentionRule) o).count;
	}

	public int hashCode()
	{
		return type.hashCode() * 31 + count;
	}

	public Object clone()
	{
		return new RetentionRule(type, count);
	}
}
