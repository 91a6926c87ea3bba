/*
 * Declares the restore-manager operations that FileRestoreTask and its block tasks depend on:
 * creating restore files, providing sources and block source holders, handing out and releasing
 * restore entries, and tracking which blocks are finished or restored.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.FileRevisionPath;
import com.ixdaria.obx.core.restore.file.ReadContext;

import java.io.IOException;
import java.util.ArrayList;

public abstract class OpenRequest extends BaseRestorer
{
    protected abstract RestoreFile createRestoreFile(String backupPath, long backupJobId, boolean sharedBlock);

    protected abstract boolean isVerifyChecksum();
    
    protected abstract ReadContext getReadContext();

    public abstract com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource getSource(RestoreFile pRestoreFile);
    
    public abstract com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource getChunkSource(FileChunk chunk,
                                                                                             RestoreFile pRestoreFile, ArrayList<FileRevisionPath> pFileRevisionPaths);    
    
    /**
     * FileRestoreTask pairs this with releaseEntry, releasing only a non-null entry after
     * completing its writer.
     */
    public abstract RestoreEntry getEntry(RestoreFile restoreFile);
    
    public abstract void releaseEntry(RestoreEntry entry);
    
    protected abstract boolean isRestored(RestoreFileEntry restoreFileE);
    
    public abstract boolean isBlockFinished(long blockId);
    
    /**
     * FileRestoreTask calls this with the file IDs of restore files and block chunks to decide
     * what to skip.
     */
    public abstract boolean isBlockRestored(long blockId);
    
    public abstract void markBlockFinished(long blockId);
    
    public abstract BlockSourceHolder getBlockSourceHolder(FileChunk pLatestChunk, RestoreFile pRestoreFile, ArrayList<FileRevisionPath> pFileRevisionPaths);
    
    public abstract void releaseHolder(BlockSourceHolder holder) throws IOException;
    
    public abstract boolean isSharedRestored(String output, long longBackupJob, boolean sharedBlock) throws Exception;
}
