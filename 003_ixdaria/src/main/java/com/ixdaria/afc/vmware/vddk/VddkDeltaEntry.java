package com.ixdaria.afc.vmware.vddk;

import java.util.Iterator;
import java.util.List;

/**
 * One file of a disk's delta chain: its place in the chain, read from the index part of its
 * VddkFileId, and the object (backup or restore entry) that stands for it.
 */
public class VddkDeltaEntry
{
	private final int index;
	private final Object value;

	private VddkDeltaEntry(int index, Object value)
	{
		this.index = index;
		this.value = value;
	}

	/**
	 * Null when the id is not a valid VddkFileId.
	 */
	public static VddkDeltaEntry create(String id, Object value)
	{
		if (!VddkFileId.isValid(id)) return null;
		return new VddkDeltaEntry(Integer.parseInt(VddkFileId.getIndex(id)), value);
	}

	/**
	 * The length of the chain the entries belong to: the highest index plus one, 0 for none.
	 */
	public static int getCount(List entries)
	{
		int count = 0;
		for (Iterator it = entries.iterator(); it.hasNext();)
		{
			count = Math.max(count, ((VddkDeltaEntry) it.next()).index + 1);
		}
		return count;
	}

	public int getIndex()
	{
		return index;
	}

	public Object getValue()
	{
		return value;
	}
}
