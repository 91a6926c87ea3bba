package com.ixdaria.cloudbacko;

import com.ixdaria.afc.adt.RecordList;
import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.IndexRecord;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.BlockFilePath;
import com.ixdaria.afc.bfs.cloud.DeltaEntryList;
import com.ixdaria.afc.delta.DeltaEntry;
import com.ixdaria.afc.io.Seekable;
import com.ixdaria.afc.util.CloseableIterator;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;

import java.util.Iterator;

/**
 * Loads the whole block index of the file at construction, so any position set by seek() can be
 * mapped to a block without rereading the index.
 */
public class RandomAccessRestoreStream extends RestoreStream implements Seekable
{
	private RecordList<DeltaEntry> entries;

	private RecordList<RestoreDrillStatusEntry> drillRecords;

	private String sourcePath;

	public RandomAccessRestoreStream(RestoreCacheManager cacheManager, FileRestoreSession fmext, RestoreFile file)
	{
		super(cacheManager, fmext, file, false, true);

		Iterator map = getBlockIterator();
		try
		{
			this.entries = new DeltaEntryList();
			// Both lists are filled in step, so index i in one describes the same block as index i
			// in the other. getBlock depends on this.
			this.drillRecords = new RecordList<>(new RestoreDrillStatusEntry());
			while (map.hasNext())
			{
				IndexRecord entry = (IndexRecord)map.next();
				long index = entry.getChunkIndex();

				// Stored as a chunk number; getBlock turns it back into a chunk offset through the
				// same table.
				short t = this.cloudBasic.getChunkTable().toChunkNo(index);
				DeltaEntry de = new DeltaEntry(BackupFile.decodeBackupJob(entry.getBackupJob()), entry.getBlockSeq(), entry.getBlockOffset(), entry.getOffset(), entry.getLength(), entry.getOriginalLength(), entry.getCrypto(), entry.getBlockEncrypt(), entry.getFlags(), t, entry.getVersion());

				this.entries.add(de);

				RestoreDrillStatusEntry drillRecordObj = new RestoreDrillStatusEntry(entry.getStartPosition(), entry.getEndPosition(), entry.getRestoreDrillStatus(), entry.getRestoreDrillStatusReason(), entry.getChecksum());
				this.drillRecords.add(drillRecordObj);
			}
		}
		finally
		{
			// The iterator is closed even if building the lists throws. A non-closeable iterator
			// needs nothing.
			if ((map instanceof CloseableIterator))
			{
				((CloseableIterator)map).close();
			}
		}
		this.sourcePath = this.cloudBasic.getSourcePath();
	}

	@Override
	public void close()
	{
		try
		{
			super.close();
		}
		finally
		{
			// Released even if super.close() throws. The fields are nulled so that a later
			// getBlock returns null.
			if (this.entries != null)
			{
				this.entries.clear();
				this.entries = null;
			}

			if (this.drillRecords != null)
			{
				this.drillRecords.clear();
				this.drillRecords = null;
			}
		}
	}

	@Override
	public void seek(long position)
	{
		// Only moves the position; there is no bounds check here. A position no block covers makes
		// getBlock return null.
		this.position = position;
	}

	@Override
	protected String getLogPrefix()
	{
		return "RandomAccessRestoreStream";
	}

	@Override
	protected RestoreFileChunkInfo getBlock(long position)
	{
		// Both lists are null after close().
		if ((this.entries == null) || (this.drillRecords == null)) return null;

		// A negative index means no block covers this position.
		int idx = DeltaEntry.findIndex(this.entries, position);
		if (idx < 0) return null;

		DeltaEntry e = (DeltaEntry)this.entries.getRecord(idx);
		RestoreDrillStatusEntry df = (RestoreDrillStatusEntry)this.drillRecords.getRecord(idx);

		int chunk_no = e.getChunkNo();
		long lOffsetChunk = this.cloudBasic.getChunkTable().getChunkOffset(chunk_no);

		return new RestoreFileChunkInfo(this.indexKey, this.restoreFile.getFileID(), df.getEndPos(), BackupFile.encodeBackupJob(e.getBackupJob()), e.getBlockSeq(), e.getBlockOffset(), e.getOffset(), e.getLength(), e.getOriginalLength(), e
			.getCrypto(), e.getBlockEncrypt(), e.getFlags(), df.getStartPos(), lOffsetChunk, this.restoreFile.isSharedBlock(), BlockFilePath.build(this.sourcePath, e
				.getBackupJob(), e.getBlockSeq(), e.getBlockOffset(), false, e.getCrypto(), e.getVersion()), this.restoreFile.isSupportDedupe(), null, df.getStatus(), df.getStatusReason(), df.getChecksum());
	}
}
