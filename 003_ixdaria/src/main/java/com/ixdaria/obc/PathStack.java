package com.ixdaria.obc;

/** A last-in first-out stack of path parts. */
public interface PathStack
{
	void push(Object o);

	/** The last pushed item, or null when the stack is empty. */
	Object pop();
}
