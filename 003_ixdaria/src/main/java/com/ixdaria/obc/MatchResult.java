package com.ixdaria.obc;

/**
 * The outcome of looking an item up by name on the server: a status ("match", "conflict",
 * "notfound"), the item found, and the name to use instead.
 */
public class MatchResult
{
	private final String status;
	private final Object value;
	private final String name;

	private MatchResult(String status, Object value, String name)
	{
		this.status = status;
		this.value = value;
		this.name = name;
	}

	public static MatchResult create(String status, Object value, String name)
	{
		return new MatchResult(status, value, name);
	}

	public static MatchResult of(String status, Object value, String name)
	{
		return create(status, value, name);
	}

	public Object getItem()
	{
		return value;
	}

	public String getNewName()
	{
		return name;
	}

	public String getStatus()
	{
		return status;
	}

	public Object getValue()
	{
		return value;
	}

	public String getName()
	{
		return name;
	}
}
