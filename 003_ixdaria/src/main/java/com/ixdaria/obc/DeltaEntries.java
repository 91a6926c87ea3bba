package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The delta entries of a file, in the order they were added (oldest job first); getEntries gives
 * the broken ones: deltas whose full file (link key) is not among the entries.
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
		List broken = new ArrayList();
		for (Object o : entries)
		{
			DeltaEntry e = (DeltaEntry) o;
			boolean found = (e.getLinkKey() == null);
			for (int i = 0; !found && i < entries.size(); i++)
				found = e.getLinkKey().equals(((DeltaEntry) entries.get(i)).getJobKey());
			if (!found)
				broken.add(e);
		}
		return Collections.unmodifiableList(broken);
	}

	public int size()
	{
		return entries.size();
	}
}
