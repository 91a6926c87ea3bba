package com.ixdaria.obc;

/**
 * An LRU map with a bounded capacity. 
 */
public class BoundedLruMap extends LruMap
{
	private final int capacity;

	public BoundedLruMap() { this(1024); }

	public BoundedLruMap(int capacity) 
	{ 
		super(capacity); 
		this.capacity = capacity;
	}

	public synchronized boolean isFull() 
	{
		// Full once size reaches capacity. With the default of 1024, the 1025th distinct key
		// evicts the oldest entry.
		return capacity <= size();		
	}

}
