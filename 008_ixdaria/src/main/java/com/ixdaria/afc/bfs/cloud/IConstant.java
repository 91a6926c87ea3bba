package com.ixdaria.afc.bfs.cloud;

/** Constants of the backup file system at a destination. */
public interface IConstant
{
	/** How a delta file's data is read: by the ranges of its chunks. */
	int DELTA_ACCESS_MODE = 1;
}
