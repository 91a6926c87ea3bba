/*
 * Declares the hooks a BakFileRestoreTask calls while restoring: iterating an entry's chunks,
 * resolving backup and restore files, filtering and matching chunks, checksum and error policy,
 * and supplying and finishing outputs.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakFile;
import com.ixdaria.afc.bfs.BaseFile;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.FileChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.obx.core.restore.file.ReadContext;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreOutput;

/**
 * <b>Description</b>:<br>
 * Restorer that resolves, filters and writes the files of a {@link com.ixdaria.obx.core.restore.file.cdc.BakFileRestoreTask}.
 */
public abstract class BaseBakFileRestorer extends BaseRestorer
{		
	protected abstract FileChunkIterator getChunkIterator(CloudFileSystem pCloud, BakEntry pBakEntry)
		throws CloudException;

	protected abstract RestoreFile getRestoreFile(CloudFileSystem pCloud, FileChunk pChunk);
	
	protected abstract BakFile getBakFile(CloudFileSystem pCloud, FileChunk pChunk)
		throws Exception;
	
	protected abstract boolean isIncluded(BaseFile pBakFile);
	
	protected abstract boolean matches(BaseFile pBakFile, FileChunk pChunk);
	
	/**
	 * Receives the buffer's error text; returning false makes the task skip writing that chunk.
	 */
	protected abstract boolean verifyFile(RestoreFile pFile, String pChecksum);	
	
	protected abstract boolean isVerifyChecksum();
	
	protected abstract ReadContext getReadContext();
	
	protected abstract RestoreOutput getOutput(RestoreFile pFile);
	
	/**
	 * Called after each write attempt that had an output, with the failure or null on success.
	 */
	protected abstract void finishWrite(RestoreFile pFile, BakEntry pEntry, RestoreOutput pOutput, Throwable pThrowable);
}
