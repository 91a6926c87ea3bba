/*
 * Wraps a single name string; two entries are equal when their names are equal, and toString
 * returns the name.
 */
package com.ixdaria.obc;

public class NameEntry
{

	private String name;

	public NameEntry(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return (this.name);
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof NameEntry))
		{
			return false;
		}

		NameEntry another = (NameEntry) obj;
		result = this.getName().equals(another.getName());

		return result;
	}

	public String toString()
	{
		return name;
	}
}
