package com.ixdaria.afc.bfs.cloud;

/** Defaults of the backup file system at a destination. */
public interface CloudConstants
{
	/** How a data file is read when nothing else is asked: whole, from its start. */
	int DEFAULT_ACCESS_MODE = 0;
}
