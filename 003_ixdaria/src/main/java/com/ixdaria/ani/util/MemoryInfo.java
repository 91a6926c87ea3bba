package com.ixdaria.ani.util;

/** One memory slot: its name, type code and capacity in bytes. */
public class MemoryInfo
{
	private final String slot;
	private final int type;
	private final long capacity;

	public MemoryInfo(String slot, int type, long capacity)
	{
		this.slot = slot;
		this.type = type;
		this.capacity = capacity;
	}

	public String getSlot() { return slot; }
	public int getType() { return type; }
	public long getCapacity() { return capacity; }

	public boolean equals(Object o)
	{
		if (!(o instanceof MemoryInfo))
			return false;
		MemoryInfo m = (MemoryInfo) o;
		return java.util.Objects.equals(slot, m.slot) && type == m.type && capacity == m.capacity;
	}

	public int hashCode()
	{
		return java.util.Objects.hash(slot, type, capacity);
	}
}
