package com.ixdaria.cloudbacko;

/** A block device or volume of the bare-metal restore: its device path, short name and size in bytes. */
public abstract class StorageItem
{
	protected String path;
	protected String name;
	protected long size = 0L;

	protected StorageItem(String path)
	{
		this.path = path;
		this.name = path;
	}

	public String getName()
	{
		return name;
	}

	public long getSize()
	{
		return size;
	}

	public String getDisplayName()
	{
		return path;
	}

	public String getType()
	{
		return "";
	}

	public boolean isLvm()
	{
		return false;
	}
}
