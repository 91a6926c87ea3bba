/*
 * Collects the delta blocks of one disk path, possibly from several threads. add and getEntries
 * share one lock, and getEntries returns a copy, so later adds never change a list already handed
 * out.
 */
package com.ixdaria.afc.microsoft;

import java.util.ArrayList;
import java.util.List;

import com.ixdaria.afc.delta.DeltaEntry;

/**
 * The delta blocks of one virtual disk of a Hyper-V restore.
 */
public class DeltaDataManager
{
	private final String diskPath;
	private final List<DeltaEntry> entries = new ArrayList<DeltaEntry>();

	public DeltaDataManager(String diskPath)
	{
		this.diskPath = diskPath;
	}

	public String getDiskPath() { return diskPath; }

	public synchronized void add(DeltaEntry e) { entries.add(e); }

	public synchronized List<DeltaEntry> getEntries() { return new ArrayList<DeltaEntry>(entries); }
}
