/*
 * Pairs a name with a millisecond timestamp, which defaults to the creation time.
 */
package com.ixdaria.obc;

public class TimestampedName
{
	private String name;

	private long timestamp;

	public TimestampedName(String name)
	{
		this.name = name;

		timestamp = System.currentTimeMillis();
	}

	public TimestampedName(String name, long timestamp)
	{
		this.name = name;

		this.timestamp = timestamp;
	}

	public String getName() { return name; }

	public long getTimestamp() { return timestamp; }

	/**
	 * Equality compares names only and ignores timestamps, so list lookups find an entry by its
	 * name alone.
	 */
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof TimestampedName)) return false;

		return name.equals(((TimestampedName)o).getName());
	}
}
