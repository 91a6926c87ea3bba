package com.ixdaria.obc;

/**
 * Looks a file of a VM up by its datastore path.
 */
public class FileQuery
{
	private final String fileName;

	public FileQuery(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean matches(FileEntry entry)
	{
		return entry != null && entry.getFileName().equals(fileName);
	}
}
