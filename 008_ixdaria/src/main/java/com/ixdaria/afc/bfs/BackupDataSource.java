package com.ixdaria.afc.bfs;

/** A piece of backup data that a restore read from its store and wrote to a file. */
public interface BackupDataSource
{
	/** The name of the data in its store. */
	String getKey();

	/** The bytes it gave to the file (decoded). */
	int getWrittenSize();

	/** The bytes read from the store for it. */
	int getReadSize();
}
