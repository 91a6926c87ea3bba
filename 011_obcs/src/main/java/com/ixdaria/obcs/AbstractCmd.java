package com.ixdaria.obcs;

/**
 * A command that works for an owner (e.g. the project it runs in); it can run on its own thread.
 */
public abstract class AbstractCmd<T> implements Runnable
{
	protected final T owner;

	protected AbstractCmd(T owner)
	{
		this.owner = owner;
	}

	public T getOwner()
	{
		return owner;
	}
}
