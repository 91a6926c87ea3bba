package com.ixdaria.obx.core.restore.file;

/**
 * A file of a backup to restore: its path in the backup, size and modification time.
 */
public class RestoreEntry
{
	private final String path;
	private final long size;
	private final long lastModified;

	public RestoreEntry(String path, long size, long lastModified)
	{
		this.path = path;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getPath() { return path; }

	public long getSize() { return size; }

	public long getLastModified() { return lastModified; }

	public String getName()
	{
		String p = path.replace('\\', '/');
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public String toString()
	{
		return path;
	}
}
