package com.ixdaria.obc;

import java.util.ArrayDeque;

/** A PathStack on an array deque. */
public class PathStackImpl implements PathStack
{
	private final ArrayDeque items = new ArrayDeque();

	public void push(Object o)
	{
		items.push(o);
	}

	public Object pop()
	{
		return items.poll();
	}
}
