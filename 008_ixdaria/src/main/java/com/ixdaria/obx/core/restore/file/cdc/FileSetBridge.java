package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BakFileRecord;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestorePath;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;

/**
 * Bridge between {@link AbstractRestoreFileSet} (owner) and {@link ChunkedFileRestorer}.
 * <p>Each chunked-restore callback forwards to the owner's own implementation.
 */
class FileSetBridge extends ChunkedFileRestorer
{
    final AbstractRestoreFileSet owner;

    FileSetBridge(AbstractRestoreFileSet owner) { this.owner = owner; }

    // ---- chunked-restore callbacks — forward to owner ----

    @Override
    protected DownloadFileSet getDownloadFiles(RestoreFile sourceFile)
    {
        return owner.getDownloadFiles(sourceFile);
    }

    @Override
    protected void restoreChunk(AbstractSource source, RestoreTarget targetFile) throws Exception
    {
        owner.doChunkedBakFileRestore(source, targetFile);
    }

    /**
     * A pure V2 file goes to its restore file set; no chunk data is written here.
     */
    @Override
    protected void restorePureV2File(RestoreFile file) throws Exception
    {
        owner.restorePureV2Block(file);
    }

    /**
     * Sequential write is chosen exactly when the owner reports that the file needs restoring.
     */
    @Override
    protected boolean useSequentialWrite(RestoreFile file)
    {
        return owner.needsRestore(file);
    }

    /**
     * The whole file is read through the owner's chunk source group.
     */
    @Override
    protected AbstractSource getFullSource(RestoreFile file)
    {
        return owner.createChunkSource(file);
    }

    /**
     * A single bak file record maps to the owner's bak source, not its chunk source.
     */
    @Override
    protected AbstractSource getChunkSource(BakFileRecord bakFile, RestoreFile file)
    {
        return owner.createBakSource(bakFile, file);
    }

    /**
     * Returns a restore path that is resolved without reload. isAvailableRef is passed through
     * unchanged.
     */
    @Override
    protected RestorePath getChunkIterator(RestoreFile srcFile, boolean isAvailableRef)
    {
        return owner.getRestorePathWithoutReload(srcFile, isAvailableRef);
    }

    // ---- logging and state callbacks — forward to owner ----

    @Override public void logError(Throwable e) { owner.logError(e); }
    @Override public void logInfo(String msg) { owner.logInfo(msg); }
    @Override public void logDebug(String msg) { owner.logDebug(msg); }
    /**
     * The two strings are forwarded in the same positions as the owner's logEvent parameters.
     */
    @Override public void logEvent(String method, String eventId) { owner.logEvent(method, eventId); }
    @Override public boolean isActive() { return owner.isOwnerActive(); }
    @Override public boolean isDebugEnabled() { return owner.isDebugOn(); }
}
