/*
 * Keeps an ordered list of unique paths, each tagged with an index equal to startIndex plus its
 * position, along with a read cursor. Items added during iteration are reached later, because
 * hasMore reads the current size on each call.
 */
package com.ixdaria.obc;

import java.util.ArrayList;

class IndexedPathList {
	
	private int startIndex = -1;
	
	/**
	 * Holds -1 after construction, meaning nothing has been read yet.
	 */
	private int currentIndex = Integer.MIN_VALUE; 
	
	private ArrayList indexes = new ArrayList();
	private ArrayList items = new ArrayList();
	private ArrayList displayNames = new ArrayList();
	
	public IndexedPathList(int start)
	{
		currentIndex = -1;
		startIndex = start;
	}
	
	public int getCount()
	{
		return items.size();
	}
	
	public void add(String item)
	{
	    add(item, "");
	}
	
	public void add(String item, String displayName)
	{
		// Duplicates are found with a linear scan, and a duplicate keeps its original index.
		if (items.contains(item))
			return;
		
		indexes.add(new Integer(startIndex + indexes.size()));
		items.add(item);
		displayNames.add(displayName);
	}
	
	public boolean hasMore()
	{
		return currentIndex < items.size() - 1;
	}
	
	public int nextIndex()
	{
		return ((Integer)indexes.get(++currentIndex)).intValue(); 
	}
	
	public int getIndexAt(int pos)
	{
		return ((Integer)indexes.get(pos)).intValue();
	}
	
	public String getItemAt(int pos)
	{
		return (String)items.get(pos);
	}
	
	public String getItemByIndex(int index)
	{
	    // Converts an index back to a position; with start 0 the two are the same.
	    return (String)items.get(index - startIndex);
	}
	
	public int getCurrentIndex()
	{
		// Needs nextIndex to have run at least once, because position -1 throws.
		return ((Integer)indexes.get(currentIndex)).intValue();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append("#");
			sb.append("" + ((Integer)indexes.get(i)).intValue());
			sb.append(getItemAt(i));
		}
		
		return sb.toString();
	}
}
