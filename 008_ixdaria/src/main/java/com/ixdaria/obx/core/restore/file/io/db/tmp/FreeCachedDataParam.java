package com.ixdaria.obx.core.restore.file.io.db.tmp;

/**
 * The parameter of {@link FreeCachedDataQuery}.
 */
public class FreeCachedDataParam
{
	final int cacheGroup;

	public FreeCachedDataParam(int cacheGroup)
	{
		this.cacheGroup = cacheGroup;
	}
}
