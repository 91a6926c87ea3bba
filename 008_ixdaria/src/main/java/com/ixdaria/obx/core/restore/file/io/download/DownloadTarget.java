package com.ixdaria.obx.core.restore.file.io.download;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.BufferChunk;
import com.ixdaria.cloudbacko.CacheException;
import com.ixdaria.cloudbacko.QueryFileChunkBlockInfoSql;
import com.ixdaria.cloudbacko.RestoreFileRecord;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Where a download task hands the chunks it read: it keeps a chunk for the files that will still
 * ask for it, and records failed chunks. The names are those of the task's request list.
 */
public interface DownloadTarget
{
	/** False when the target no longer takes data. */
	boolean markDataDownloadSuccess(String requestList, AbstractDownloadRequest entry, BufferChunk data) throws CacheException, IOException, SQLException;

	boolean markDataDownloadFailed(String requestList, AbstractDownloadRequest entry, Throwable cause) throws CacheException;

	void markDataDownloadFinished(String requestList);

	/** Whether the restore restores this file (a file that may still ask for a chunk). */
	boolean isFileSelected(RestoreFileRecord file, CloudBasic cloud);

	/** The index query of the files that use a chunk. */
	QueryFileChunkBlockInfoSql getCloudSource();
}
