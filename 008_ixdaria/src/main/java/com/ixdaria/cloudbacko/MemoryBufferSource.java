package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.io.buffer.BufferPool;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Dummy source that serves every read from a fixed memory buffer without reading the backup file.
 * The buffer is 32MB if the chunk is a block chunk, else 4MB.
 */
public class MemoryBufferSource
	extends BakSource
{

	private byte[] buffer;

	protected MemoryBufferSource(CloudFileSystem cloud,
	                             KeySourceProvider fileProvider,
	                             RestoreFileChunk chunkInfo,
	                             QueryChunkBlockInfoSql iteratorFactory,
	                             RestoreLogger context)
	{
		super(cloud, fileProvider, chunkInfo, iteratorFactory, context);
		buffer = BufferPool.allocate(chunkInfo.isBlockChunk() ? 33554432 : 4194304);
	}

	@Override
	protected InputStream openStream(ReadRequest request, String key, boolean retry)
	{
		// Returns the buffer contents without reading the backup. The key and crypto version are
		// ignored.
		return new ByteArrayInputStream(buffer, 0, request.getOriginalLength());
	}

	@Override
	public void close()
	{
		if (buffer != null)
		{
			BufferPool.release(buffer);
			buffer = null;
		}
	}
}
