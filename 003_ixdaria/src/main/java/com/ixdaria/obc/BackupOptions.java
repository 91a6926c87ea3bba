package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The queue between the parts of a job that make requests (or changed-file rows) and the part
 * that takes them: first in, first out. See SemaphoreLimiter for the bounded form.
 */
public class BackupOptions
{
	protected final LinkedList items = new LinkedList();

	/** Appends without waiting (also used to put a request back for a retry). */
	public synchronized boolean add(Object item)
	{
		items.addLast(item);
		notifyAll();
		return true;
	}

	/** Appends; the bounded form waits for a free slot. */
	public void enqueue(Object item) throws InterruptedException
	{
		add(item);
	}

	/** The head, removed, or null when the queue is empty. */
	public synchronized Object poll()
	{
		Object item = items.isEmpty() ? null : items.removeFirst();
		notifyAll();
		return item;
	}

	public Object dequeue()
	{
		return poll();
	}

	public synchronized boolean isEmpty()
	{
		return items.isEmpty();
	}

	public synchronized int size()
	{
		return items.size();
	}

	/** A snapshot of the queued items, head first. */
	public synchronized Iterator iterator()
	{
		return new ArrayList(items).iterator();
	}

	/** The queue lives in memory: there is nothing to write. */
	public void commit()
	{
	}

	/** Takes an item out wherever it is (a request that ended). */
	public synchronized void release(Object item)
	{
		items.remove(item);
		notifyAll();
	}

	/** True when nothing is left to take. */
	public boolean isDone()
	{
		return isEmpty();
	}
}
