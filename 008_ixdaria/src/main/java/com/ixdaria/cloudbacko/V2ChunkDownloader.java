/*
 * Chunk downloader for version 2 sources: each open builds a file source over the full backup
 * file, made by the factory from the cloud and keys, and wraps it in a download stream that is
 * tagged with getType and writes to the given target.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.obx.core.restore.file.RestoreChunkFileSet;
import com.ixdaria.obx.core.restore.file.io.download.DownloadLog;
import com.ixdaria.obx.core.restore.file.io.download.DownloadStream;
import com.ixdaria.obx.core.restore.file.io.download.DownloadTarget;

import java.io.IOException;

/**
 * Downloads chunks of a version 2 full backup file. The file is read forward only, so its chunks
 * share one task.
 */
public class V2ChunkDownloader extends RestoreDownloader<DownloadStream, DownloadLog>
{
	private final CloudBasic cloud;
	private final RestoreChunkFileSet keys;
	/**
	 * The full backup file that every chunk of this downloader is read from.
	 */
	private final RestoreFile fullFile;
	private final RestoreFileSourceFactory sources;

	public V2ChunkDownloader(RestoreFileChunk owner, CloudBasic cloud, RestoreChunkFileSet keys, RestoreFile fullFile, RestoreFileSourceFactory sources)
	{
		super(owner);
		this.cloud = cloud;
		this.keys = keys;
		this.fullFile = fullFile;
		this.sources = sources;
	}

	@Override
	public String getType()
	{
		// Keyed by backup job and full path; job 7 and path /a/b give "V2-7-/a/b".
		return "V2-" + fullFile.getBackupJob() + "-" + fullFile.getFullPath();
	}

	@Override
	public DownloadStream open(boolean first, DownloadTarget fxo, RestoreLogger log) throws IOException
	{
		return new DownloadStream(getType(), sources.createFileSource(cloud, keys, fullFile), fxo, cloud, log, false);
	}
}
