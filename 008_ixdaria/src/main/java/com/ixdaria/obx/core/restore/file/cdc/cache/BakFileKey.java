package com.ixdaria.obx.core.restore.file.cdc.cache;

/** The key of a cached BAK file: its path. */
public class BakFileKey
{
	private final String bakPath;

	public BakFileKey(String bakPath)
	{
		this.bakPath = bakPath;
	}

	public String getBakPath()
	{
		return bakPath;
	}

	@Override
	public String toString()
	{
		return bakPath;
	}
}
