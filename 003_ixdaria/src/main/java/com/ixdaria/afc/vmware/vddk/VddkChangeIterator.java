package com.ixdaria.afc.vmware.vddk;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Walks the changed areas (extents) of an open disk in order.
 */
public class VddkChangeIterator implements Iterator
{
	private final VddkSession session;
	private final long handle;
	private final Iterator extents;

	public VddkChangeIterator(VddkSession session, long handle, ArrayList extents)
	{
		this.session = session;
		this.handle = handle;
		this.extents = extents.iterator();
	}

	public boolean hasNext()
	{
		return extents.hasNext();
	}

	public Object next()
	{
		return extents.next();
	}
}
