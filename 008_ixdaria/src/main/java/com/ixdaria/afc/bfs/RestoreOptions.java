package com.ixdaria.afc.bfs;

/** How the chunks of a file are listed for a block restore. */
public class RestoreOptions
{
	private final boolean includeZeroChunks;

	public RestoreOptions(boolean includeZeroChunks)
	{
		this.includeZeroChunks = includeZeroChunks;
	}

	/** Whether chunks with no stored data (all zeros) are listed too. */
	public boolean isIncludeZeroChunks()
	{
		return includeZeroChunks;
	}
}
