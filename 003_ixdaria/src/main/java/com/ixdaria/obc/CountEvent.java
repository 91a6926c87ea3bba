package com.ixdaria.obc;

/** Items done out of the total, and the time (ms) and bytes still to go. */
public class CountEvent
{
	public long count;
	public long total;
	public long timeRemaining;
	public long sizeRemaining;

	public CountEvent()
	{
	}

	public CountEvent(long count, long total)
	{
		this.count = count;
		this.total = total;
	}

	public long getCount()
	{
		return count;
	}

	public long getTotal()
	{
		return total;
	}

	public long getTimeRemaining()
	{
		return timeRemaining;
	}

	public long getSizeRemaining()
	{
		return sizeRemaining;
	}
}
