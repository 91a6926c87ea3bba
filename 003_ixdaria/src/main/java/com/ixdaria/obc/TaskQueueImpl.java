package com.ixdaria.obc;

import java.util.LinkedList;

/** A TaskQueue on a linked list. */
public class TaskQueueImpl implements TaskQueue
{
	private final LinkedList items = new LinkedList();

	public synchronized Object take()
	{
		return items.poll();
	}
}
