package com.ixdaria.obx.core.restore.file.io.db.tmp;

/**
 * The parameter of {@link LastCachedDataQuery}.
 */
public class LastCachedDataParam
{
	final int cacheGroup;

	public LastCachedDataParam(int cacheGroup)
	{
		this.cacheGroup = cacheGroup;
	}
}
