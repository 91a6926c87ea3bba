/*
 * LRU map that never reports full, so inserts evict nothing.
 */
package com.ixdaria.obc;

public class UnboundedLruMap extends LruMap 
{
	public UnboundedLruMap() { this(4096); }

	public UnboundedLruMap(int capacity) { super(capacity); }

	public boolean isFull() { return false; }

}
