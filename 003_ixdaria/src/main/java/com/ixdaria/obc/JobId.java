package com.ixdaria.obc;

/**
 * A backup job keyed by its numeric job code (yyyyMMddHHmmss).
 */
public class JobId implements JobKey
{
	private final long value;

	public JobId(long value)
	{
		this.value = value;
	}

	public long getValue()
	{
		return value;
	}

	public boolean equals(Object o)
	{
		return o instanceof JobId && ((JobId) o).value == value;
	}

	public int hashCode()
	{
		return Long.hashCode(value);
	}

	public String toString()
	{
		return Long.toString(value);
	}
}
