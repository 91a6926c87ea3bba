package com.ixdaria.obc;

/**
 * A shared counter that hands out consecutive int keys, starting at the given value.
 */
public class KeySequence
{
	private int value;

	public KeySequence(int start)
	{
		value = start;
	}

	public synchronized int next()
	{
		return value++;
	}
}
