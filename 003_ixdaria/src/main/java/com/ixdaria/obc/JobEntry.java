package com.ixdaria.obc;

/**
 * A backup job as a storage lists it (see BackupFileLister.listJobs): its folder name and whether
 * its data can be read.
 */
public class JobEntry
{
	private final String name;
	private final boolean available;

	public JobEntry(String name, boolean available)
	{
		this.name = name;
		this.available = available;
	}

	public String getName()
	{
		return name;
	}

	public boolean isAvailable()
	{
		return available;
	}
}
