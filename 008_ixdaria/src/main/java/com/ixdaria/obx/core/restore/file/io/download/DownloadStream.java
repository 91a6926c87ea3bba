package com.ixdaria.obx.core.restore.file.io.download;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.CacheableSource;
import com.ixdaria.cloudbacko.ReadRequest;
import com.ixdaria.cloudbacko.RestoreLogger;
import com.ixdaria.cloudbacko.RestoreStreamSource;

/**
 * A download task that reads its chunks from one restore source (a BAK file or a version 2 backup
 * file). The source is closed at the end unless it is shared (cacheable).
 */
public class DownloadStream extends DownloadTask
{
	private final RestoreStreamSource source;

	public DownloadStream(String name, RestoreStreamSource source, DownloadTarget target, CloudBasic cloud, RestoreLogger log, boolean inline)
	{
		super(name, target, cloud, log, inline);
		this.source = source;
	}

	@Override
	protected int read(ReadRequest request, byte[] buffer) throws Exception
	{
		return source.read(request, buffer, 0);
	}

	@Override
	protected void close()
	{
		if (source instanceof CacheableSource)
			return;
		try
		{
			source.close();
		}
		catch (Throwable e)
		{
			log.logError("Failed to close the source of '" + getName() + "'", e, null);
		}
	}
}
