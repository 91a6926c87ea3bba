package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakFileInfo;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.afc.cloud.FileRevisionPath;
import com.ixdaria.obx.core.restore.file.ReadContext;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of the block restore of a local file set: which files are restored (by file ID) and
 * which blocks are done, and gives the block tasks their restore files, sources and writers. A
 * file's writer is shared by the tasks that write it and closed when the last one lets it go; it
 * completes the file when all its bytes are written.
 */
class LocalBlockRestoreManager extends OpenRequest
{
	private final LocalRestoreFileSetV2 owner;
	private final Set<Long> restored = ConcurrentHashMap.newKeySet();
	private final Set<Long> finishedBlocks = ConcurrentHashMap.newKeySet();
	private final Map<Long, RestoreEntry> entries = new HashMap<Long, RestoreEntry>();
	private final Set<String> completed = ConcurrentHashMap.newKeySet();
	private volatile boolean cancelled = false;

	LocalBlockRestoreManager(LocalRestoreFileSetV2 owner)
	{
		this.owner = owner;
	}

	/** Stops the block tasks of this file set. */
	void cancelRestore()
	{
		cancelled = true;
	}

	/** False when the file is restored already or not found, so no task is started for it. */
	boolean startRestore(String indexKey, long fileId, boolean sharedBlock) throws Exception
	{
		return owner.tryRestoreFile(indexKey, fileId, sharedBlock);
	}

	void markRestored(long fileId)
	{
		restored.add(fileId);
	}

	boolean isRestored(long fileId)
	{
		return restored.contains(fileId);
	}

	/** Forgets all files and blocks and closes the writers still open. */
	void clear()
	{
		synchronized (entries)
		{
			for (RestoreEntry e : entries.values())
			{
				try
				{
					e.writer.close();
				}
				catch (IOException ex)
				{
					owner.logError(ex);
				}
			}
			entries.clear();
		}
		restored.clear();
		finishedBlocks.clear();
		completed.clear();
	}

	/** Called by a writer once its file is complete: closes it, so its size is known, and marks the file restored. */
	void onWriterCompleted(OutputFileWriter writer) throws IOException
	{
		writer.close();
		markRestored(writer.getFileID());
		completed.add(writer.fileInfo.getFullPath() + "\n" + writer.fileInfo.getLongBackupJob() + "\n" + writer.fileInfo.isSharedBlock());
		synchronized (entries)
		{
			entries.remove(writer.getFileID());
		}
	}

	@Override
	protected RestoreFile createRestoreFile(String backupPath, long fileId, boolean sharedBlock)
	{
		return owner.getRestoreFileById(owner.cloudBasic, owner.cloudBasic.getIndexKey(), fileId);
	}

	@Override
	protected boolean isVerifyChecksum()
	{
		return !AbstractRestoreFileSet.testSkipRead;
	}

	@Override
	protected ReadContext getReadContext()
	{
		return owner.createBackupFileReader();
	}

	@Override
	public AbstractSource getSource(RestoreFile pRestoreFile)
	{
		return owner.createChunkSource(pRestoreFile);
	}

	/** The source of the BAK file of the chunk's block (a file of the entry being written). */
	@Override
	public AbstractSource getChunkSource(FileChunk chunk, RestoreFile pRestoreFile, ArrayList<FileRevisionPath> pFileRevisionPaths)
	{
		RestoreEntry e;
		synchronized (entries)
		{
			e = entries.get(pRestoreFile.getFileID());
		}
		RestoreEntry.Block block = e.blocks.get(e.chunks.indexOf(chunk));
		long end = 0;
		for (int i = 0; i < e.chunks.size(); i++)
		{
			BakEntry be = e.chunks.get(i).getBakEntry();
			if (e.blocks.get(i).id == block.id)
				end = Math.max(end, be.getChunkOffset() + be.getChunkSize());
		}
		BakFileInfo info = new BakFileInfo(pRestoreFile);
		info.setLongBackupJob(block.backupJob);
		info.setDataLocation(block.destId, chunk.getBakEntry().getName(), end, block.seq, false, pRestoreFile.getFileVersion(), pRestoreFile.getFileChecksum());
		return owner.createBakSource(info, pRestoreFile);
	}

	/**
	 * The file's entry, opening its writer (and the output's folder) on first use; null when the
	 * file is restored already, or when the writer cannot be opened or the file's chunks cannot be
	 * listed (the error is reported).
	 */
	@Override
	public RestoreEntry getEntry(RestoreFile restoreFile)
	{
		synchronized (entries)
		{
			if (isRestored(restoreFile.getFileID()))
				return null;
			RestoreEntry e = entries.get(restoreFile.getFileID());
			try
			{
				if (e == null)
				{
					RestoreFileInfo info = new RestoreFileInfo(owner.context.owner, restoreFile, owner.createRestoreFileSet(restoreFile));
					e = new RestoreEntry(restoreFile);
					long size = loadChunks(e);
					// The index keeps no file size: a file is as long as its chunks.
					if (info.getOriginalFileSize() <= 0)
						info.setOriginalFileSize(size);
					owner.ensureWriterReady(info);
					e.writer = new RandomAccessOutputFileWriter(owner, this, info, AbstractRestoreFileSet.verifyOutput);
					entries.put(restoreFile.getFileID(), e);
				}
			}
			catch (SQLException ex)
			{
				handleError(ex);
				return null;
			}
			if (!e.writer.open(this))
			{
				if (e.writer.hasError())
					handleError(e.writer.getError());
				entries.remove(restoreFile.getFileID());
				return null;
			}
			e.holders++;
			return e;
		}
	}

	/** Lists the entry's chunks in file order with the blocks that store them; returns the file's size. */
	private long loadChunks(RestoreEntry e) throws SQLException
	{
		String from = e.file.isSharedBlock()
			? "file f INNER JOIN wholeFileData c ON c.id = f.data_id INNER JOIN blockFile b ON b.id = c.block_id WHERE f.id = ?"
			: "fileChunkMap m INNER JOIN chunk c ON c.id = m.chunk_id INNER JOIN blockFile b ON b.id = c.block_id WHERE m.file_id = ? ORDER BY m.rowid";
		String sql = "SELECT c.id, c.offset, c.length, c.original_length, c.crypto, b.backup_by_job, b.block_seq, b.chunk_no, b.id, b.dest_id FROM " + from;
		long offset = 0;
		try (PreparedStatement ps = owner.cloudBasic.getConnection().prepareStatement(sql))
		{
			ps.setLong(1, e.file.getFileID());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					BakEntry entry = new BakEntry(CloudBasic.getBakFilePath(rs.getLong(6), rs.getInt(7), rs.getInt(8)), rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getLong(5), null);
					e.chunks.add(new FileChunk(e.file.getFileID(), e.file.getFullPath(), offset, entry, null));
					e.blocks.add(new RestoreEntry.Block(rs.getLong(9), rs.getLong(6), rs.getInt(7), rs.getString(10)));
					offset += rs.getInt(4);
				}
			}
		}
		return offset;
	}

	@Override
	public void releaseEntry(RestoreEntry entry)
	{
		synchronized (entries)
		{
			if (--entry.holders > 0 || entries.get(entry.file.getFileID()) != entry)
				return;
			try
			{
				entry.writer.close();
			}
			catch (IOException ex)
			{
				handleError(ex);
			}
		}
	}

	@Override
	protected boolean isRestored(RestoreFileEntry restoreFileE)
	{
		return !owner.isFileIncluded(restoreFileE);
	}

	@Override
	public boolean isBlockFinished(long blockId)
	{
		return finishedBlocks.contains(blockId);
	}

	@Override
	public boolean isBlockRestored(long fileId)
	{
		return restored.contains(fileId);
	}

	@Override
	public void markBlockFinished(long blockId)
	{
		finishedBlocks.add(blockId);
	}

	@Override
	public BlockSourceHolder getBlockSourceHolder(FileChunk pLatestChunk, RestoreFile pRestoreFile, ArrayList<FileRevisionPath> pFileRevisionPaths)
	{
		return new BlockSourceHolder(getChunkSource(pLatestChunk, pRestoreFile, pFileRevisionPaths));
	}

	@Override
	public void releaseHolder(BlockSourceHolder holder) throws IOException
	{
		holder.close();
	}

	/** Whether the file at the path, backed up by the job, has been restored completely. */
	@Override
	public boolean isSharedRestored(String output, long longBackupJob, boolean sharedBlock) throws Exception
	{
		return completed.contains(output + "\n" + longBackupJob + "\n" + sharedBlock);
	}

	@Override
	public void handleError(Throwable t)
	{
		owner.logError(t);
	}

	@Override
	public void log(String msg)
	{
		owner.logDebug(msg);
	}

	@Override
	public boolean isDebug()
	{
		return owner.isDebugOn();
	}

	@Override
	public boolean isInterrupted()
	{
		return cancelled || !owner.isOwnerActive();
	}
}
