package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakFileRecord;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestorePath;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;

/** What a chunked file restore task asks of its file set: the file's data, sources and outputs, and the log. */
abstract class ChunkedFileRestorer
{
	protected abstract DownloadFileSet getDownloadFiles(RestoreFile sourceFile);

	/** Restores the data of the source; with a target, only the target's chunk, in sequence. */
	protected abstract void restoreChunk(AbstractSource source, RestoreTarget targetFile) throws Exception;

	/** Restores a file that is not kept in chunks. */
	protected abstract void restorePureV2File(RestoreFile file) throws Exception;

	protected abstract boolean useSequentialWrite(RestoreFile file);

	/** The source of all the file's chunks. */
	protected abstract AbstractSource getFullSource(RestoreFile file);

	protected abstract AbstractSource getChunkSource(BakFileRecord bakFile, RestoreFile file);

	protected abstract RestorePath getChunkIterator(RestoreFile srcFile, boolean isAvailableRef);

	public abstract void logError(Throwable e);

	public abstract void logInfo(String msg);

	public abstract void logDebug(String msg);

	public abstract void logEvent(String method, String eventId);

	public abstract boolean isActive();

	public abstract boolean isDebugEnabled();
}
