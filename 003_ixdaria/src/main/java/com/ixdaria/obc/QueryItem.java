package com.ixdaria.obc;

/** One detail of a failed query: a name and its value, shown as "name=value". */
public class QueryItem extends BackupSkipResult
{
	public QueryItem(String name, String value)
	{
		super(name, value);
	}

	public String toString()
	{
		return key + "=" + value;
	}
}
