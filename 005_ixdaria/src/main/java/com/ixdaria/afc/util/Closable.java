/*
 * Something released by one close call that throws no checked exception.
 */
package com.ixdaria.afc.util;

public interface Closable
{
	void close();
}
