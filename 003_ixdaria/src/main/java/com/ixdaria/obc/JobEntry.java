package com.ixdaria.obc;

/**
 * An entry of a backup set folder as a storage lists it (see BackupFileLister.listJobs and
 * listChildren): its name, whether its data can be read and whether it is a folder (a job).
 */
public class JobEntry
{
	private final String name;
	private final boolean available;
	private final boolean directory;

	/** A job folder. */
	public JobEntry(String name, boolean available)
	{
		this(name, available, true);
	}

	public JobEntry(String name, boolean available, boolean directory)
	{
		this.name = name;
		this.available = available;
		this.directory = directory;
	}

	public boolean isDirectory()
	{
		return directory;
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
