package com.ixdaria.afc.bfs;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The stored data of a backup file (or of its index entry) as read from a destination. */
public class BackupFileStream extends FilterInputStream
{
	private final String name;

	public BackupFileStream(String name, InputStream in)
	{
		super(in);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
