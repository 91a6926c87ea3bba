/*
 * Opens a BAK file on local storage exactly as V3LocalFileSource does; implementing
 * CacheableSource is its only addition, and SourceManager keeps these sources in its cache keyed
 * by destination and file name.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.cloud.local.LocalStorage;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.IOException;

/**
 * A local BAK file source marked as cacheable.
 * @see CacheableSource
 */
public class CachedLocalSource
	extends V3LocalFileSource
	implements CacheableSource
{
	protected CachedLocalSource(CloudFileSystem cloud, LocalStorage cloudStorage, KeySourceProvider fileProvider,
	                            RestoreFileChunk chunkInfo, QueryChunkBlockInfoSql iteratorFactory,
	                            RestoreLogger context)
		throws IOException
	{
		super(cloud, cloudStorage, fileProvider, chunkInfo, iteratorFactory, context);
	}
}
