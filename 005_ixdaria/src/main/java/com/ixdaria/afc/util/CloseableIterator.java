package com.ixdaria.afc.util;

import java.util.Iterator;

/** An iterator over a resource that must be released when the walk ends. */
public interface CloseableIterator extends Iterator
{
	void close();
}
