package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakFile;
import com.ixdaria.afc.bfs.BaseFile;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.FileChunkIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.obx.core.restore.file.ReadContext;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreOutput;

/**
 * Bridge between {@link AbstractRestoreFileSet} and {@link BaseBakFileRestorer}.
 * Forwards the callbacks used by the source pipeline to the owner.
 */
class SourceBridge extends BaseBakFileRestorer
{
    /**
     * Every source-pipeline callback below delegates to this owner and holds no state of its own.
     */
    final AbstractRestoreFileSet owner;

    SourceBridge(AbstractRestoreFileSet owner)
    {
        this.owner = owner;
    }

    @Override
    protected FileChunkIterator getChunkIterator(CloudFileSystem pCloud, BakEntry pBakEntry) throws CloudException
    {
        return owner.getFileChunks((CloudStorage) pCloud, pBakEntry);
    }

    /**
     * The chunk's index and file ID together identify the restore file to look up.
     */
    @Override
    protected RestoreFile getRestoreFile(CloudFileSystem pCloud, FileChunk pChunk)
    {
        return owner.getRestoreFileById((CloudStorage) pCloud, ((CloudStorage) pCloud).getIndexKey(), pChunk.getFileID());
    }

    /**
     * Unlike getRestoreFile, this reads the file's record from the index for a single chunk.
     */
    @Override
    protected BakFile getBakFile(CloudFileSystem pCloud, FileChunk pChunk) throws Exception
    {
        return owner.getBackupFileInfoById((CloudStorage) pCloud, pChunk);
    }

    @Override
    protected boolean isIncluded(BaseFile pBakFile)
    {
        return owner.existsInBackupJob(pBakFile);
    }

    /**
     * Whether a chunk must be restored depends on both the file and the chunk, as the owner
     * decides.
     */
    @Override
    protected boolean matches(BaseFile pBakFile, FileChunk pChunk)
    {
        return owner.isRelated(pBakFile, pChunk);
    }

    @Override
    protected boolean verifyFile(RestoreFile pFile, String pChecksum)
    {
        return owner.isContinueWithCorruption(pFile, pChecksum);
    }

    /**
     * Reading from the source is gated by the owner. The pipeline checks the data it reads only
     * while this returns true.
     */
    @Override
    protected boolean isVerifyChecksum()
    {
        return owner.isSourceReadAllowed();
    }

    @Override
    protected ReadContext getReadContext()
    {
        return owner.createBackupFileReader();
    }

    @Override
    protected RestoreOutput getOutput(RestoreFile file)
    {
        return owner.openStream(file);
    }

    /**
     * The failure, if any, goes to the owner together with the entry and output, so the owner
     * chooses how to finish the output.
     */
    @Override
    protected void finishWrite(RestoreFile file, BakEntry entry, RestoreOutput stream, Throwable exception)
    {
        owner.closeStream(file, entry, stream, exception);
    }

    @Override
    public void handleError(Throwable e)
    {
        owner.logError(e);
    }

    @Override
    public void log(String msg)
    {
        owner.logDebug(msg);
    }

    @Override
    public boolean isInterrupted()
    {
        return !owner.isOwnerActive();
    }

    @Override
    public boolean isDebug()
    {
        return owner.isDebugOn();
    }
}
