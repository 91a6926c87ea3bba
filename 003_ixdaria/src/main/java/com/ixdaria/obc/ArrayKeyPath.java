/*
 * A fixed-capacity stack of path nodes: push throws DbException once capacity is reached, while
 * pop and getResult return null on an empty path instead of throwing.
 */
package com.ixdaria.obc;

/**
 * A KeyPath of at most capacity nodes.
 */
public class ArrayKeyPath implements KeyPath
{
	private final Object[] nodes;
	private int size = 0;

	public ArrayKeyPath(int capacity)
	{
		nodes = new Object[capacity];
	}

	public void push(Object node)
	{
		if (size == nodes.length)
		{
			throw new DbException("[ArrayKeyPath.push] Path deeper than " + nodes.length);
		}
		nodes[size++] = node;
	}

	public Object pop()
	{
		if (size == 0)
		{
			return null;
		}
		Object o = nodes[--size];
		// Nulls the vacated slot so the array no longer holds a reference to the popped node.
		nodes[size] = null;
		return o;
	}

	public Object getResult()
	{
		return size == 0 ? null : nodes[size - 1];
	}

	public boolean isFull()
	{
		return size == nodes.length;
	}

	public int size()
	{
		return size;
	}

	public void reset()
	{
		while (size > 0)
			nodes[--size] = null;
	}
}
