/*
 * Creates a new V2FileSource on each call, passing it the RestoreSession, logger and dummy flag
 * held by SourceHolder; reset() does nothing.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

public class RestoreFileSourceFactory
	extends SourceHolder<RestoreSession>
{
	public RestoreFileSourceFactory(RestoreSession session, RestoreLogger context, boolean dummy)
	{
		super(session, context, dummy);
	}

	public void reset()
	{
	}

	public V2FileSource createFileSource(CloudFileSystem cloud,
	                                     KeySourceProvider fileProvider,
	                                     RestoreFile restoreFile)
	{
		return new V2FileSource(cloud, fileProvider, restoreFile, source, context, dummy);
	}
}
