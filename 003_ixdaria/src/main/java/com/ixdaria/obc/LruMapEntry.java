package com.ixdaria.obc;

/**
 * An entry of an LRU map, linked into the map's list of most-recently-used entries.
 */
public class LruMapEntry extends KeyValueEntry
{
	// previous and next pointers
	volatile LruMapEntry prev, next;
	
	// some metadata stuff
	volatile long lastAccess;
	volatile int priority;

	volatile long ttl;
	
	LruMapEntry(Comparable key, Object value) { this(key, value, null, null, 0, 0); }

	LruMapEntry(Comparable key, Object value, int priority, long ttl) { this(key, value, null, null, priority, ttl); }

	LruMapEntry(Comparable key, Object value, LruMapEntry prev, LruMapEntry next) { this(key, value, prev, next, 0, 0); }
	
	LruMapEntry(Comparable key, Object value, LruMapEntry prev, LruMapEntry next, int priority, long ttl)
	{
		super(key, value);

		this.prev = prev;
		this.next = next;
		this.lastAccess = System.currentTimeMillis();
		this.priority = priority;
		
		this.ttl = ttl;
	}

	void unlink()
	{		
		// The null checks let unlink run on an entry that is already detached. Afterwards both
		// links are null.
		if (prev != null) prev.next = next;
		if (next != null) next.prev = prev;
		
		next = null;
		prev = null;
	}
	
	void insertAfter(LruMapEntry entry)
	{
		// make this' next.prev point to entry and make entry's next point to this' next
		// set entry's next to this' next and entry's prev to point to this...
		LruMapEntry oldNext = next;
		this.next = entry;
		oldNext.prev = entry;		
		entry.next = oldNext;
		entry.prev = this;
		
		// Being moved to the front counts as an access.
		entry.touch();
	}
	
	public void touch() { this.lastAccess = System.currentTimeMillis(); }
	
	void setPriority(int priority)
	{
		// A negative priority is ignored and the previous value is kept.
		if (priority < 0) return;
		this.priority = priority;
	}
	
	void setTtl(long ttl) { this.ttl = ttl; }

	
}
