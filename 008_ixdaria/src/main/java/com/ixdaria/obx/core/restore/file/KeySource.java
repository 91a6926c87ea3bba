package com.ixdaria.obx.core.restore.file;

/**
 * An encrypting key that restore sources decrypt data with, by the name it is known under.
 */
public class KeySource
{
	private final String path;
	private final String key;

	public KeySource(String path, String key)
	{
		this.path = path;
		this.key = key;
	}

	public String getPath()
	{
		return path;
	}

	public String getKey()
	{
		return key;
	}
}
