package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The delta entries of a file, in the order they were added (oldest job first).
 */
class DeltaEntries
{
	private final List entries = new ArrayList();

	public void add(DeltaEntry entry)
	{
		entries.add(entry);
	}

	public Collection getEntries()
	{
		return Collections.unmodifiableList(entries);
	}

	public int size()
	{
		return entries.size();
	}
}
