package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BlockChunk;
import com.ixdaria.afc.bfs.BlockChunkIterator;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.util.CancellableTask;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Restores the chunks of one file that one block stores: reads them from the block's BAK file in
 * the order they lie there and writes each at its offset in the file. A chunk already written
 * (the file's chunks may come back to a block) is not written again. A failure fails the file.
 */
public class BlockFileRestoreTask implements CancellableTask
{
	protected final RestoreFile file;
	protected final BlockChunk chunk;
	protected final BlockChunkIterator chunks;
	protected final OpenRequest manager;
	protected final CloudFileSystem cloud;
	private volatile boolean cancelled = false;

	public BlockFileRestoreTask(RestoreFile file, BlockChunk chunk, BlockChunkIterator chunks, OpenRequest manager, CloudFileSystem cloud)
	{
		this.file = file;
		this.chunk = chunk;
		this.chunks = chunks;
		this.manager = manager;
		this.cloud = cloud;
	}

	public long getBlockID()
	{
		return chunk.getBlockID();
	}

	@Override
	public void cancel()
	{
		cancelled = true;
	}

	@Override
	public void run()
	{
		RestoreEntry entry = manager.getEntry(file);
		if (entry == null)
			return;
		BlockSourceHolder holder = null;
		try
		{
			List<Integer> todo = new ArrayList<Integer>();
			for (int i = 0; i < entry.chunks.size(); i++)
			{
				if (entry.blocks.get(i).id == getBlockID() && !entry.written.get(i))
					todo.add(i);
			}
			if (todo.isEmpty())
				return;
			// A source reads forward only, so the chunks are read in their order in the BAK file.
			todo.sort(Comparator.comparingLong(i -> entry.chunks.get(i).getBakEntry().getChunkOffset()));
			holder = manager.getBlockSourceHolder(entry.chunks.get(todo.get(0)), file, null);
			KeySourceProvider keys = manager.getReadContext();
			DataBuffer buffer = new DataBuffer();
			for (int i : todo)
			{
				if (cancelled || manager.isInterrupted())
					throw new InterruptedException();
				FileChunk fc = entry.chunks.get(i);
				BakEntry be = fc.getBakEntry();
				buffer.reset(be.getChunkSize(), be.getFileSize());
				// A chunk with no stored data is a run of zeros.
				if (be.getChunkSize() == 0)
					buffer.fillZero();
				else if (holder.getSource().extractChunkData(be, keys, buffer) != buffer.getEnd())
					throw new IOException("Short read of chunk " + be.getChunkID() + " of '" + file.getFullPath() + "'");
				entry.writer.lock();
				try
				{
					entry.writer.write(fc.getOffset(), buffer);
				}
				finally
				{
					entry.writer.unlock();
				}
				entry.written.set(i);
			}
			manager.markBlockFinished(getBlockID());
		}
		catch (Throwable t)
		{
			if (!(t instanceof InterruptedException))
			{
				manager.handleError(t);
				// The file fails: its writer completes with the error, which removes the output.
				if (!entry.writer.completed)
				{
					entry.writer.setError(t);
					entry.writer.validateAndComplete();
				}
			}
		}
		finally
		{
			try
			{
				if (holder != null)
					manager.releaseHolder(holder);
			}
			catch (IOException e)
			{
				manager.handleError(e);
			}
			manager.releaseEntry(entry);
		}
	}
}
