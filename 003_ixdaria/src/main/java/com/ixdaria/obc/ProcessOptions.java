package com.ixdaria.obc;

/** How a backup set's processes run; none of its options is set yet, so all are equal. */
public class ProcessOptions implements Cloneable
{
	public boolean equals(Object o)
	{
		return o instanceof ProcessOptions;
	}

	public int hashCode()
	{
		return ProcessOptions.class.hashCode();
	}

	public Object clone()
	{
		return new ProcessOptions();
	}
}
