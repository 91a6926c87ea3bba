package com.ixdaria.obx.cxp.cloud;

/**
 * One selected source of a backup set, by its key (the path for file sets).
 */
public class SelectedSource
{
	private final String key;

	public SelectedSource(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public boolean equals(Object o)
	{
		return o instanceof SelectedSource && key.equals(((SelectedSource) o).key);
	}

	public int hashCode()
	{
		return key.hashCode();
	}

	public String toString()
	{
		return key;
	}
}
