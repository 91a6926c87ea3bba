package com.ixdaria.afc.db.tmp;

import java.util.Iterator;

/**
 * The rows of a temporary table in key order; close it when done.
 */
public interface TableIterator extends Iterator<Object>, AutoCloseable
{
	@Override
	void close();
}
