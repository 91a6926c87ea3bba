package com.ixdaria.afc.vmware.vddk;

import java.util.ArrayList;

/**
 * The changed blocks of an open disk: the change names and the changed areas (extents) that
 * go with them.
 */
public class VddkBlockList
{
	private final VddkSession session;
	private final long handle;
	private final ArrayList names;
	private final ArrayList extents;

	public VddkBlockList(VddkSession session, long handle, ArrayList names, ArrayList extents)
	{
		this.session = session;
		this.handle = handle;
		this.names = names;
		this.extents = extents;
	}

	public ArrayList getNames()
	{
		return names;
	}

	public ArrayList getExtents()
	{
		return extents;
	}

	public int size()
	{
		return extents == null ? 0 : extents.size();
	}
}
