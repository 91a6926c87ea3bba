package com.ixdaria.obc;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A limited capacity map that implements a strict least-recently-used eviction scheme.
 * 
 * Uses a little class that implements an abstract isFull() method. Defer the question of maximum capacity to the subclass.
 * 
 * On insertion or retrieval, the entry is placed at the head of the LRU list.
 */
public abstract class LruMap implements ConsoleEventListener
{
	// head node of circular doubly linked list that keeps track of the LRU property
	protected LruMapEntry head;

	// map of key-value pairs
	protected BackupFileList map;

	/**
	 * initialCapacity only sizes the backing list; the real bound comes from isFull in the
	 * subclass.
	 */
	public LruMap(int initialCapacity) 
	{
		this.map = new BackupFileList(null, KeyValueEntry.KEY_COMPARATOR, initialCapacity);
		
		head = new LruMapEntry(null, null, null, null);
		// An empty list is head linked to itself. head.next is the newest entry and head.prev the
		// oldest.
		head.prev = head.next = head;
	}

	public abstract boolean isFull();
	
	public Iterator iterator() 
	{
		return new LruMapIterator(this, true);
	}

	public Iterator iterator(boolean chronological) 
	{
		return new LruMapIterator(this, chronological);
	}
	
	public synchronized Object get(Comparable key) 
	{
		LruMapEntry entry = findEntry(key);
		// A miss returns null, which cannot be told apart from a stored null value.
		if (entry == null) return null;

		touch(entry);
		return entry.getValue();
	}
	
	public synchronized LruMapEntry put(Comparable key, Object value) 
	{
		return putEntry(key, value, 0, 0);
	}

	synchronized LruMapEntry putEntry(Comparable key, Object value, int priority, long ttl) 
	{
		// Fast path: scans only the first few most recent entries.
		LruMapEntry oldEntry = lookupEntry(key);
		if (oldEntry != null) 
		{
			// just do an update -- no eviction
			oldEntry.setValue(value);
			oldEntry.setPriority(priority);
			oldEntry.setTtl(ttl);
			touch(oldEntry);
			return null;
		}

		// try an exhaustive search
		int foundPos = map.binarySearch(new LruMapEntry(key, null));
		if (foundPos >= 0) 
		{
			// do an update -- no eviction
			LruMapEntry existingEntry = (LruMapEntry) map.get(foundPos);
			existingEntry.setValue(value);
			existingEntry.setPriority(priority);
			existingEntry.setTtl(ttl);
			
			touch(existingEntry);
			return null;
		}

		// insert a new entry: this may bump something else
		boolean lruFull = isFull();
		
		// A miss from binarySearch returns -(insertion point) - 1. For example, -3 gives position
		// 2.
		int insertPos = - foundPos - 1;
		LruMapEntry entry = new LruMapEntry(key, value, priority, ttl);
		map.add(insertPos, entry);
		
		touch(entry);
		if (lruFull)
		{
			// link new entry ahead of head, bump the tail off the end if we need to
			LruMapEntry outItem = head.prev;
			
			if (outItem != head)
				removeEntry(outItem);						
			
			return outItem;
		}
		else		
			// no eviction needed
			return null;
	}	

	public synchronized Object remove(Comparable key) 
	{
		LruMapEntry entry = lookupEntry(key);
		// A key outside the recent window is looked up through a key-only probe entry.
		if (entry == null) entry = new LruMapEntry(key, null);
		int pos = map.binarySearch(entry);
		if (pos >= 0) 
		{
			entry = (LruMapEntry) map.remove(pos);
			
			entry.unlink();
			Object value = entry.getValue();
			// The removed entry's key and value are nulled, so any holder of it sees an emptied
			// entry.
			entry.setKey(null);
			entry.setValue(null);
			
			return value;
		}

		return null;
	}
	
	/**
	 * Return a snapshot of this cache's contents
	 */
	public synchronized LinkedHashSet snapshot(boolean newestFirst)
	{
		LinkedHashSet entries = new LinkedHashSet(map.size());
		
		LruMapEntry current;
		if (newestFirst)
		{
			current = head.next;
			while (current != head)
	 		{
				// Snapshot entries are new copies. Keys are cast to String, so a non-String key
				// throws ClassCastException.
				entries.add(new LruMapEntry((String) current.getKey(), current.getValue()));
				current = current.next;				
			}
		}
		else
		{
			current = head.prev;
			while (current != head)
			{
				entries.add(new LruMapEntry((String) current.getKey(), current.getValue()));
				current = current.prev;
			}			
		}

		return entries;
	}
	
	public synchronized void clear()
	{
		// unlink everything from LRU list
		LruMapEntry current = head.next;
		
		LruMapEntry next;
		// Each entry is emptied and detached, not only the head, so entries still referenced
		// elsewhere are cleared too.
		while (current != head)
		{
			next = current.next;			
			current.setKey(null);
			current.setValue(null);
			current.prev = null;
			current.next = null;
			
			current = next;
		}
		
		head.prev = head.next = head;
		
		map.clear();
	}
	
	public synchronized int size() {
		return map.size();
	}
	
	private void touch(LruMapEntry entry) {
		if (entry == null) return;
		
		// An entry that is already newest only gets its timestamp refreshed.
		if (entry == head.next) 
		{
			entry.touch();
			return;
		}

		entry.unlink();
		head.insertAfter(entry);
	}

	/**
	 * Uses the finalizer to clear all entries and list pointers.
	 */
	protected void finalize()
	{
		clear();
	}		
	
	synchronized Object removeEntry(LruMapEntry lastEntry) 
	{
		if (lastEntry == null) return null;
		// remove from list
		lastEntry.unlink();
		// remove from map
		map.remove(lastEntry);

		return  lastEntry.getValue();
	}
	
	synchronized LruMapEntry findEntry(Comparable key) 
	{
		LruMapEntry rv = lookupEntry(key);
		if (rv != null) return rv;

		// try an exhaustive search
 		LruMapEntry queryEntry = new LruMapEntry(key, null);
 		int foundPos = map.binarySearch(queryEntry);
		if (foundPos >= 0) 
			return (LruMapEntry) map.get(foundPos);
		else
			return null;
	}
	
	private LruMapEntry lookupEntry(Object key) {
		// look-up some number of steps into the linked list
		int max = Math.min(Math.max(2, map.size() >> 10), 16);

		LruMapEntry current = head.next;
		for (int i = 0; i < max && current != head; i++, current = current.next)
			if (current.getKey().equals(key)) return current;

		return null;
	}

}
