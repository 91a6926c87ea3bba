package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.FileRevisionPath;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;

import java.io.IOException;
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
	protected KeySourceProvider getReadContext()
	{
		return owner.createBackupFileReader();
	}

	@Override
	public AbstractSource getSource(RestoreFile pRestoreFile)
	{
		return owner.createChunkSource(pRestoreFile);
	}

	@Override
	public AbstractSource getChunkSource(FileChunk chunk, RestoreFile pRestoreFile, ArrayList<FileRevisionPath> pFileRevisionPaths)
	{
		return owner.createBakSource(owner.getCloudStorage(pRestoreFile).getBakFileInfo(pRestoreFile.getInBackupJob(), pRestoreFile.getFullPath(), pRestoreFile, false), pRestoreFile);
	}

	/** The file's entry, opening its writer on first use; null when the writer cannot be opened (its error is logged). */
	@Override
	public RestoreEntry getEntry(RestoreFile restoreFile)
	{
		synchronized (entries)
		{
			RestoreEntry e = entries.get(restoreFile.getFileID());
			if (e == null)
			{
				RestoreFileInfo info = new RestoreFileInfo(owner.context.owner, restoreFile, owner.createRestoreFileSet(restoreFile));
				e = new RestoreEntry(restoreFile, new RandomAccessOutputFileWriter(owner, this, info, AbstractRestoreFileSet.verifyOutput));
				entries.put(restoreFile.getFileID(), e);
			}
			if (!e.writer.open(null))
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
