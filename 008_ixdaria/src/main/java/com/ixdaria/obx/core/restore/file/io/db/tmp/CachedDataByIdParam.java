package com.ixdaria.obx.core.restore.file.io.db.tmp;

/**
 * The parameter of {@link CachedDataByIdQuery}.
 */
public class CachedDataByIdParam
{
	final String chunkId;

	public CachedDataByIdParam(String chunkId)
	{
		this.chunkId = chunkId;
	}
}
