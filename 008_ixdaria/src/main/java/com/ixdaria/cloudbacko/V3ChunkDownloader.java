/*
 * Chunk downloader for BAK files: each open asks the source manager for the owning chunk's source,
 * with the cloud and keys, and wraps it in a download stream that is tagged with getType and
 * writes to the given target.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.obx.core.restore.file.RestoreChunkFileSet;
import com.ixdaria.obx.core.restore.file.io.download.DownloadLog;
import com.ixdaria.obx.core.restore.file.io.download.DownloadStream;
import com.ixdaria.obx.core.restore.file.io.download.DownloadTarget;

import java.io.IOException;

/**
 * Downloads the chunks of one BAK file. Requests for chunks of the same BAK file at the same
 * destination share one task.
 */
public class V3ChunkDownloader extends RestoreDownloader<DownloadStream, DownloadLog>
{
	private final CloudBasic cloud;
	private final RestoreChunkFileSet keys;
	private final SourceManager sourceManager;

	public V3ChunkDownloader(RestoreFileChunk owner, CloudBasic cloud, RestoreChunkFileSet keys, SourceManager sourceManager)
	{
		super(owner);
		this.cloud = cloud;
		this.keys = keys;
		this.sourceManager = sourceManager;
	}

	@Override
	public String getType()
	{
		// Built from the owner's destination id and BAK file name; destination 3 and file x.bak
		// give "V3-3-x.bak".
		return "V3-" + owner.getDestId() + "-" + owner.getBakFileName();
	}

	@Override
	public DownloadStream open(boolean first, DownloadTarget fxo, RestoreLogger log) throws IOException
	{
		return new DownloadStream(getType(), sourceManager.getSource(cloud, keys, owner), fxo, cloud, log, false);
	}
}
