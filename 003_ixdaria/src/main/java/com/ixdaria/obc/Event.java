package com.ixdaria.obc;

/** A stream event: the name of the entry it is about and a value (a size or a count of bytes). */
public class Event
{
	private final String name;
	private final long value;

	public Event(String name, long value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public long getValue() { return value; }
}
