package com.ixdaria.obc;

/** A first-in first-out queue of objects. */
interface ObjectQueue
{
	boolean add(Object o);

	/** The head, or null when empty. */
	Object peek();

	/** Takes the head out. */
	Object remove();
}
