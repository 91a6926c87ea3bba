/*
 * Wraps an iterator of BackupFile entries, building a new RestoreFile for each one as it is read
 * and attaching the optional parent to it. The raw next delegates to nextRestoreFile, and close is
 * passed on only to a wrapped iterator that is itself Closable.
 */
package com.ixdaria.obx.core.restore;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.Closable;

import java.util.Iterator;

public class RestoreFileIterator implements Closable, Iterator
{
    private Iterator<BackupFile> backupIterator;

    /**
     * May be null, in which case the produced files get no parent.
     */
    private RestoreFile parentRestoreFile;

    protected RestoreFileIterator(Iterator<BackupFile> backupIterator, RestoreFile parentRestoreFile)
    {
        this.backupIterator = backupIterator;
        this.parentRestoreFile = parentRestoreFile;
    }

    @Override
    public boolean hasNext()
    {
        return this.backupIterator.hasNext();
    }

    public RestoreFile nextRestoreFile()
    {
        // Call hasNext first, since exhaustion is handled only by the wrapped iterator.
        BackupFile file = backupIterator.next();
        RestoreFile restorefile = new RestoreFile(file);
        if (parentRestoreFile != null) {
            restorefile.setParentRestoreFile(parentRestoreFile);
        }

        return restorefile;
    }

    @Override
    public void close()
    {
        // Only close the underlying iterator if it holds resources itself
        if (this.backupIterator instanceof Closable) {
            ((Closable)this.backupIterator).close();
        }
    }

    /**
     * The Iterator is raw, so callers receive Object and must cast it to RestoreFile.
     */
    @Override
    public Object next()
    {
        return nextRestoreFile();
    }
}
