package com.ixdaria.obx.core.restore.file.cdc.cache;

/** The state of a cached BAK file as another task waiting for it sees it. */
public class CacheState
{
	private final int status;

	public CacheState(int status)
	{
		this.status = status;
	}

	/** False once the cache was given up (evicted or never made). */
	public boolean isActive()
	{
		return status != BakFileInfo.EVICTED;
	}

	public boolean isReady()
	{
		return status == BakFileInfo.READY;
	}
}
