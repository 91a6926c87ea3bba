/*
 * Last-in, first-out stack of UndoEntry records held for a DownloadFileSetTreeHandler, with room
 * for 128 entries before the list grows.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.List;

// DownloadFileSetTreeHandler$StateStack

class StateStack
{
	List stack;
	
	private final DownloadFileSetTreeHandler owner;
	
	private StateStack(DownloadFileSetTreeHandler handler)
	{
		owner = handler;
		
		stack = new ArrayList(128);
	}
	
	public void push(UndoEntry entry)
	{
		stack.add(entry);
	}
	
	/**
	 * Returns null instead of throwing when the stack is empty, so callers can keep popping until
	 * they get null.
	 */
	public UndoEntry pop()
	{
		int size = stack.size();
		if(size > 0)
		{
			return (UndoEntry)stack.remove(size - 1);
		} else
		{
			return null;
		}
	}
	
	public boolean isEmpty()
	{
		return stack.size() == 0;
	}
	
	/**
	 * The EmptyMarker argument is ignored; it only selects this package-visible overload.
	 */
	StateStack(DownloadFileSetTreeHandler handler, EmptyMarker e)
	{
		this(handler);
	}
}
