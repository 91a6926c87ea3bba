package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BackupFileObject;
import com.ixdaria.afc.bfs.BakFile;
import com.ixdaria.afc.bfs.BakFileRecord;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestorePath;
import com.ixdaria.afc.bfs.RestorePathRecord;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.obx.core.restore.file.BackupFileReader;
import com.ixdaria.obx.core.restore.file.cdc.output.OutputWriter;

/**
 * Bridge between {@link AbstractRestoreFileSet} and {@link SourceHandler}.
 * Forwards the callbacks used by the source pipeline to the owner.
 */
class SourceBridge extends SourceHandler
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
    protected RestorePath lookupRestorePath(CloudBasic ib, BakFile backupFile) throws CloudException
    {
        return owner.getRestorePath(ib, backupFile);
    }

    /**
     * The chunk's index key and file ID together identify the restore file to look up.
     */
    @Override
    protected RestoreFile lookupRestoreFile(CloudBasic ib, BakFileRecord chunk)
    {
        return owner.getRestoreFileById(ib, chunk.getIndexKey(), chunk.getFileID());
    }

    /**
     * Unlike lookupRestorePath, this resolves the path record from the BDB for a single chunk
     * record.
     */
    @Override
    protected RestorePathRecord lookupRestorePathRecord(CloudBasic ib, BakFileRecord chunk) throws Exception
    {
        return owner.getRestorePathFromBDB(ib, chunk);
    }

    @Override
    protected boolean isInBackupJob(BackupFileObject backupJob)
    {
        return owner.existsInBackupJob(backupJob);
    }

    /**
     * Whether a chunk must be restored depends on both the backup job and the chunk, as the owner
     * decides.
     */
    @Override
    protected boolean isRestoreNeeded(BackupFileObject backupJob, BakFileRecord chunk)
    {
        return owner.needsRestore(backupJob, chunk);
    }

    @Override
    protected boolean isInHost(RestoreFile srcFile, String host)
    {
        return owner.isAvailableInHost(srcFile, host);
    }

    /**
     * Reading from the source is gated by the owner. The pipeline reads only while this returns
     * true.
     */
    @Override
    protected boolean isReadAllowed()
    {
        return owner.isSourceReadAllowed();
    }

    @Override
    protected BackupFileReader newBackupFileReader()
    {
        return owner.createBackupFileReader();
    }

    @Override
    protected OutputWriter openOutput(RestoreFile file)
    {
        return owner.openStream(file);
    }

    /**
     * The failure, if any, goes to the owner together with the stream and backup file, so the
     * owner chooses how to finish the output.
     */
    @Override
    protected void closeOutput(RestoreFile file, BakFile bakFile, OutputWriter stream, Throwable exception)
    {
        owner.closeStream(file, bakFile, stream, exception);
    }

    @Override
    public void logError(Throwable e)
    {
        owner.logError(e);
    }

    @Override
    public void logInfo(String msg)
    {
        owner.logInfo(msg);
    }

    @Override
    public void logDebug(String msg)
    {
        owner.logDebug(msg);
    }

    @Override
    public void logEvent(String eventName, String details)
    {
        owner.logEvent(eventName, details);
    }

    @Override
    public boolean isActive()
    {
        return owner.isOwnerActive();
    }

    @Override
    public boolean isDebugEnabled()
    {
        return owner.isDebugOn();
    }
}
