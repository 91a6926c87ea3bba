package com.ixdaria.obc;

/**
 * A folder the user picked to search in (given with its normalized form, which the search does not need).
 */
public class SearchNode
{
	private final String path;

	public SearchNode(String path, String normalizedPath)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
}
