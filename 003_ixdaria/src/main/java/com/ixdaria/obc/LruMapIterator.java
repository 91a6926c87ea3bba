/*
 * Walks an LRU map's circular linked list, forward from head.next when chronological is true,
 * otherwise backward from head.prev, and stops on reaching the head sentinel.
 */
package com.ixdaria.obc;

import java.util.Iterator;

class LruMapIterator implements Iterator
{
	final LruMap map;

	private LruMapEntry lastReturned;
	private LruMapEntry nextEntry;
	private boolean chronological;
	
	public LruMapIterator(LruMap map, boolean chronological)
	{
		this.map = map;
		this.chronological = chronological;
		
		if (chronological)
			nextEntry = map.head.next;
		else
			nextEntry = map.head.prev;
	}

	public boolean hasNext()
	{	
		// Once next() has cleared nextEntry, the following entry is recomputed from lastReturned,
		// so iteration follows the links as they stand at this call.
		if (nextEntry == map.head || nextEntry == null)
		{
			if (lastReturned != null)
			{
				if (chronological)
					nextEntry = lastReturned.next;
				else
					nextEntry = lastReturned.prev;
				
				return nextEntry != map.head && nextEntry != null;
			}
			
			return false;
		}

		return true;		
	}

	public Object next()
	{
		if (hasNext())
		{
			lastReturned = nextEntry;
			nextEntry = null; // let's be nice
			
			return lastReturned;
		}

		return null;
	}

	public void remove() 
	{
		if (lastReturned != null)
		{
			hasNext(); // recompute 'next'
			map.removeEntry(lastReturned);
			lastReturned.setKey(null);
			lastReturned.setValue(null);
		}
	}	
}
