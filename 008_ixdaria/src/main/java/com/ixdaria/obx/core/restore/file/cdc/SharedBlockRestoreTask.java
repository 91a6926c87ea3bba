package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BlockChunk;
import com.ixdaria.afc.bfs.BlockChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;

/** Restores a file kept whole in a shared block: its one piece of data, read from the block's BAK file. */
public class SharedBlockRestoreTask extends BlockFileRestoreTask
{
	public SharedBlockRestoreTask(RestoreFile file, BlockChunk chunk, BlockChunkIterator chunks, OpenRequest manager, CloudFileSystem cloud)
	{
		super(file, chunk, chunks, manager, cloud);
	}
}
