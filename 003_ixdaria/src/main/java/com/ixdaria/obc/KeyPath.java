package com.ixdaria.obc;

/**
 * The nodes passed from the root of a B+-tree down to a node, as a stack: the node pushed last is
 * the deepest.
 */
public interface KeyPath
{
	void push(Object node);

	/** Takes the deepest node off; null when the path is empty. */
	Object pop();

	/** The deepest node, left on the path; null when the path is empty. */
	Object getResult();

	boolean isFull();

	int size();

	void reset();
}
