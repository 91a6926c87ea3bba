/*
 * Immutable description of one storage entry, fixed in the constructor. Whether it is a directory
 * comes only from its EntryType, and its name also serves as its string form.
 */
package com.ixdaria.afc.cloud;

/**
 * Name, kind, modification time, size and attributes of a storage entry.
 */
public class FileAttribute
{
	private final String name;
	private final EntryType type;
	private final long lastModified;
	private final long size;
	private final int attributes;

	public FileAttribute(String name, EntryType type, long lastModified, long size, int attributes)
	{
		this.name = name;
		this.type = type;
		this.lastModified = lastModified;
		this.size = size;
		this.attributes = attributes;
	}

	public String getName() { return name; }

	public EntryType getType() { return type; }

	/**
	 * A null type counts as not a directory.
	 */
	public boolean isDirectory() { return type == EntryType.DIRECTORY; }

	public long getLastModified() { return lastModified; }

	public long getSize() { return size; }

	public int getAttributes() { return attributes; }

	/**
	 * Only the name is printed, so entries with the same name but a different kind or size print
	 * alike.
	 */
	public String toString()
	{
		return name;
	}
}
