/*
 * Declares two state queries for implementors to answer: isReady and isClosed.
 */
package com.ixdaria.obc;

public interface StatusSource
{
	public boolean isReady();

	public boolean isClosed();
}
