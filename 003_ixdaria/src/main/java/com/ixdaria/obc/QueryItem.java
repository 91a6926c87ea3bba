package com.ixdaria.obc;

/** One detail of a failed query: a name and its value, shown as "name=value". */
public class QueryItem
{
	private final String name;
	private final String value;

	public QueryItem(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
