package com.ixdaria.cloudbacko;

/**
 * Asks the index for the files that use a chunk (or, when shared, a whole-file data entry) by its
 * id.
 */
public class FileChunkRequest
{
	final long id;
	final boolean shared;

	public FileChunkRequest(long id, boolean shared)
	{
		this.id = id;
		this.shared = shared;
	}
}
