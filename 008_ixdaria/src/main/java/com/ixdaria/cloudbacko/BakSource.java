package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.bfs.cloud.CloudQueryException;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.util.Iterator;

/**
 * Base class of the sources reading chunks of a BAK file. The constructor takes:
 *  - chunkInfo: the BAK file chunk that the source handles.
 *  - iteratorFactory: the query used to list the chunks to read.
 * iterator() builds a ChunkRequest from chunkInfo and lets the cloud file system list the read requests.
 */
public abstract class BakSource
	extends RestoreStreamSource
{
	/**
	 * Protected so subclasses can reach the BAK file name and chunk identity.
	 */
	protected RestoreFileChunk chunkInfo;
	private QueryChunkBlockInfoSql iteratorFactory;

	protected BakSource(CloudFileSystem cloud, KeySourceProvider fileProvider,
	                    RestoreFileChunk chunkInfo, QueryChunkBlockInfoSql iteratorFactory,
	                    RestoreLogger context)
	{
		super(cloud, fileProvider, context);

		this.chunkInfo = chunkInfo;
		this.iteratorFactory = iteratorFactory;
	}

	@Override
	public Iterator<ReadRequest> iterator()
		throws CloudQueryException
	{
		ChunkRequest request = new ChunkRequest(chunkInfo.isBlockChunk(),
		                                        chunkInfo.getBackupJobId(),
		                                        chunkInfo.getBlockSeq(),
		                                        chunkInfo.getChunkNo());

		// Listing uses the shared query, not the BAK data, so it does not open the stream or start
		// a download.
		return cloud.iterateBakChunks(iteratorFactory, request);
	}
}
