/*
 * Holds a pair of public start and end values, with getters for each.
 */
package com.ixdaria.cloudbacko;

public class Span
{
	public long start;

	public long end;

	public long getStart()
	{
		return start;
	}

	public long getEnd()
	{
		return end;
	}
}
