/*
 * Adapts OutputHandler's callbacks to the owning restore file set, one forward per callback. These
 * cover temp-file deletion, writer preparation, restore-path lookup, logging, and the active and
 * debug checks.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestorePath;
import com.ixdaria.obx.core.restore.file.cdc.output.OutputHandler;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;

import java.io.File;

/**
 * Bridge between {@link AbstractRestoreFileSet} and {@link OutputHandler}.
 * Forwards the callbacks used by the output pipeline to the owner.
 */
public class OutputBridge extends OutputHandler
{
    final AbstractRestoreFileSet owner;

    OutputBridge(AbstractRestoreFileSet owner)
    {
        this.owner = owner;
    }

    @Override
    protected boolean deleteTempFile(File file)
    {
        return owner.destroyTempFile(file);
    }

    @Override
    protected boolean isWritable(RestoreFileInfo info)
    {
        // Any file counts as writable until the owner is destroyed; the info argument is ignored.
        return !owner.destroyed;
    }

    @Override
    protected void prepareWriter(RestoreFileInfo info)
    {
        owner.ensureWriterReady(info);
    }

    @Override
    protected RestorePath resolveRestorePath(RestoreFile file)
    {
        // Always passes true as the second argument of getRestorePathWithoutReload.
        return owner.getRestorePathWithoutReload(file, true);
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
        // Reflects the owner's isOwnerActive on each call.
        return owner.isOwnerActive();
    }

    @Override
    public boolean isDebugEnabled()
    {
        return owner.isDebugOn();
    }
}
