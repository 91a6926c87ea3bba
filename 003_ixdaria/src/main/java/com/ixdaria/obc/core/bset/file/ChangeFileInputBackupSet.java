package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFileIterator;
import com.ixdaria.obc.BackupSetBasic;
import com.ixdaria.obc.BfsAccessException;
import com.ixdaria.obc.DbIoException;
import com.ixdaria.obc.DecodingInputStream;
import com.ixdaria.obc.PathMatchFilter;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A BackupSetBasic whose file contents are read back through a DecodingInputStream.
 */
public class ChangeFileInputBackupSet extends BackupSetBasic
{

    public ChangeFileInputBackupSet(String configPath, String bname, String bid, String userName, GeneralEvent genEvent) throws BfsAccessException, DbIoException
    {
        super(configPath, bname, bid, false, null, userName, genEvent);
        // An index found corrupted on opening asks its readers to rebuild their copies.
        rebuildRequired = isIndexCorrupted();
    }

    private boolean rebuildRequired;

    public boolean isRebuildRequired()
    {
        return rebuildRequired;
    }

    public void clearRebuildFlag()
    {
        rebuildRequired = false;
    }

    /**
     * The checksum file of a path in a job: "FULL" gives the full checksum, "LAST" the latest
     * one (see findChecksumBackupFile); the path comes second and the job the delta is made
     * against fourth, as LocalBackupTask.requestChecksum passes them.
     */
    public BackupFile findFile(String sJob, String sPath, String sType, String sBackupJob)
    {
        return findChecksumBackupFile(sJob, sPath, sType, sBackupJob);
    }

    /**
     * Removes the index entries of the path's deltas and delta checksums in the job (those of the
     * full just replaced); the new full and its checksum and the stored files stay.
     */
    public void deleteEntry(String sJob, String sPath) throws IOException
    {
        ArrayList<BackupFile> found = new ArrayList<>();
        BackupFileIterator it = listFiles(sJob, FileUtil.getParent(sPath), new PathMatchFilter(), sPath);
        while (it.hasNext())
        {
            BackupFile bf = (BackupFile) it.next();
            if (sPath.equals(bf.getFullPath()) && (bf.isDeltaFile() || "CD".equals(bf.getType())))
                found.add(bf);
        }
        for (BackupFile bf : found)
            removeFromIndex(sJob, bf);
    }

    /**
     * Called once the copy of sPath under sJob has been saved: commits the index, so the entry
     * is kept only for a copy that finished.
     */
    public void markCopied(String sJob, String sPath) throws IOException
    {
        commit();
    }

    /** Takes this set for the calling thread while the entry of sPath in sJob is written. */
    public void open(String sJob, String sPath)
    {
        setOwner(Thread.currentThread(), sJob + ":" + sPath);
    }

    /** Whether the copy was cancelled. */
    public boolean isStopped()
    {
        return isCancelled();
    }

    /** Keeps the entry written since open (see markCopied) and gives the set up again. */
    public void commit(String sJob, String sPath, String sBackupJob) throws IOException
    {
        try
        {
            markCopied(sJob, sPath);
        }
        finally
        {
            release();
        }
    }

    /** Whether a later version of the file's path is kept: "Current" holds the latest entries. */
    public boolean hasNewerVersion(BackupFile bf)
    {
        if ("Current".equals(bf.getInBackupJob()))
            return false;
        return findLatestBackupFile("Current", bf.getFullPath(), bf.isDir() ? "T" : bf.getType()) != null;
    }

    //Opens the file's input stream wrapped in a decoding stream. The stream is closed if wrapping fails.
    @SneakyThrows
    public final InputStream openStream(BackupFile bf)
    {
        InputStream is = null;
        try
        {
            is = bf.getInputStream();
            return new DecodingInputStream(is);
        }
        catch (IOException e)
        {
            if (is != null)
            {
                // If close() throws, that exception replaces the original one.
                is.close();
            }
            // @SneakyThrows lets this checked IOException propagate without a throws clause.
            throw e;
        }
    }
}
