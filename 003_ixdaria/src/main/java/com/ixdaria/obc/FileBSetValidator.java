/*
 * Pulls backup file entries from a source iterator, groups consecutive entries that share a full
 * path, and checks each group before handing it out. hasNext reads one group into pendingFiles,
 * keeps the first entry of the following path in lookahead, sorts the group with
 * BackupFileComparator and, when no entry is a link file, runs checkDeltaPath on it.
 * checkDeltaPath drops incomplete entries and deletes corrupted, orphaned and broken-delta entries
 * through the BackupFileSystem, reporting problems to the event listener. next then returns either
 * the group's last entry or each entry in turn, depending on returnLast, and clears the group once
 * it is used up.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

public class FileBSetValidator implements ValidatedIterator, Iterator
{
    /**
     * Debug output to standard out is on when this system property is "true" in any letter case;
     * it is read once, when the class loads.
     */
    private static final String debugProperty = System.getProperty( "com.ixdaria.afc.bfs.FileBSetValidator.debug" );
    public static final boolean debug = "true".equalsIgnoreCase( debugProperty );

    /**
     * Set by deleteBackupFile before it tries a deletion, so it can be true even when that
     * deletion then fails.
     */
    private boolean modified = false;
    private final String name;
    /**
     * Passed to every deleteBackupFileEntry call this validator makes.
     */
    private final BackupItemList context = new BackupItemList();
    private boolean infoMode;
    private com.ixdaria.afc.event.GeneralEvent eventListener;
    private BackupFileSystem backupFileSystem;

    private Iterator sourceIterator;
    /**
     * Filled only by addEvent and exposed by getEvents; nothing else here reads it.
     */
    private ArrayList events = new ArrayList();
    /**
     * Entries of the current path group, shared by hasNext, which fills and sorts it,
     * checkDeltaPath, which edits it in place, and next, which drains it.
     */
    private ArrayList pendingFiles = new ArrayList();
    /**
     * The entry already read from the source that belongs to the next path; it starts the next
     * group and makes remove throw.
     */
    BackupFile lookahead = null;
    /**
     * Set only in the constructor, so a source that is empty when the validator is built makes
     * hasNext false for good.
     */
    private boolean sourceHasMore = false;
    private String title = "";
    /**
     * When true, next returns only the last entry of each sorted group; when false, it returns
     * every entry in order using cursor.
     */
    private boolean returnLast = true;
    private int cursor = 0;

    public String getName()
    {
        return name;
    }

    //Called when the source iterator is exhausted and a title is set;
    //default implementation does nothing
    public void onFinish()
    {
    }

    public FileBSetValidator(String name, String owner, String localRoot, boolean bInfoMode, com.ixdaria.afc.event.GeneralEvent eventListener, BackupFileSystem backupFileSystem, Iterator sourceIterator, String title)
    {
        this(name, owner, localRoot, bInfoMode, eventListener, backupFileSystem, sourceIterator, title, true);
    }

    public FileBSetValidator(String name, String owner, String localRoot, boolean bInfoMode, com.ixdaria.afc.event.GeneralEvent eventListener, BackupFileSystem backupFileSystem, Iterator sourceIterator, String title, boolean returnLast)
    {
        // Deletion messages use this combined form, e.g. name "set1" and owner "u1" give
        // "set1(u1)".
        this.name = name + "(" + owner + ")";
        this.infoMode = bInfoMode;
        this.eventListener = eventListener;
        this.backupFileSystem = backupFileSystem;
        this.title = title;
        // A null source leaves sourceHasMore false, so hasNext always returns false and remove
        // does nothing.
        if (sourceIterator != null)
        {
            this.sourceIterator = sourceIterator;
            sourceHasMore = this.sourceIterator.hasNext();
        }
        this.returnLast = returnLast;
    }

    /**
     * Validates the sorted entries of one path in place and returns false when a full file is
     * missing, extra or corrupted, or when an orphan checksum or broken-delta entry is deleted. A
     * lone directory returns true at once, while a lone full or link-to-full entry is swapped for
     * a clone whose full backup job is its own job, and false is returned. When hasNext is the
     * caller, bFiles is pendingFiles itself. Storage failures surface as IOException.
     */
    public boolean checkDeltaPath(BackupFileSystem bfs, String sInBackupJob, String fullPath, ArrayList bFiles) throws IOException
    {
        if (debug)
        {
            System.out.println("[FileBSetValidator][CheckDeltaPath] Checking Path = " + fullPath + " In BackupJob=" + sInBackupJob);
        }
        // A null or empty list counts as invalid.
        if (bFiles == null || bFiles.isEmpty())
        {
            return false;
        }
        if (bFiles.size() == 1)
        {
            BackupFile bFile = (BackupFile) bFiles.get(0);
            if (bFile.isDir())
            {
                return true;
            }
            // Incomplete entries are only dropped from the list, not deleted from storage.
            if (!bFile.isCompleted())
            {
                bFiles.remove(0);
                return false;
            }
            if (bFile.getCheckSum() == -2L)
            {
                deleteBackupFile(bfs, bFile, "DELETE_INCORRECT_CHECKSUM_TPLATE");
                bFiles.remove(0);
                return false;
            }
            if (bFile.isFullBackupFile() || bFile.isLink2Full())
            {
                // The clone is stored so that the setFullBackupJob change lands on the copy in the
                // list.
                BackupFile copyCond = (BackupFile) bFile.clone();
                copyCond.setFullBackupJob(copyCond.getBackupJob());
                bFiles.set(0, copyCond);
                return false;
            }
        }
        boolean bFull = false;
        boolean bExtraFull = false;
        String oneMoreFullType = "";
        String oneMoreFullJob = "";
        String sBackupPath = "";
        DeltaEntries deltaEntries = new DeltaEntries();
        boolean bOK = true;
        boolean isCorruptedFullFile = false;
        String fullBackupJob = "";
        // 4096 survives only if the group has no full file; otherwise it takes the value of the
        // last full or link-to-full entry met, as fullBackupJob and numOfDeltaMade do.
        int deltaBlockSize = 4096;
        int numOfDeltaMade = 0;
        int idx = 0;
        // idx advances only when an entry stays; after a remove the same index already holds the
        // next entry, so none is skipped.
        while (idx < bFiles.size())
        {
            BackupFile bFile = (BackupFile) bFiles.get(idx);
            if (!bFile.isCompleted())
            {
                bFiles.remove(idx);
                continue;
            }
            long checksum = bFile.getCheckSum();
            // Entries with checksum -2 are deleted from storage, and only a full or link-to-full
            // one also counts as a corrupted full file.
            if (checksum == -2L)
            {
                if (bFile.isFullBackupFile() || bFile.isLink2Full())
                {
                    isCorruptedFullFile = true;
                }
                deleteBackupFile(bfs, bFile, "DELETE_INCORRECT_CHECKSUM_TPLATE");
                bFiles.remove(idx);
                continue;
            }
            // Ends up holding the path of the last entry kept, the one path the events below
            // report.
            sBackupPath = bFile.getFile() == null ? "" : bFile.getFile().getPath();
            if (bFile.isFullBackupFile() || bFile.isLink2Full())
            {
                // A second full file sets bExtraFull, and no later full entry is added, though
                // each still updates fullBackupJob and the other full details; with fulls met in
                // the order job 1, then job 5, job 1 becomes the DeltaEntry but job 5 stays in
                // fullBackupJob.
                if (bFull)
                {
                    bExtraFull = true;
                    oneMoreFullType = bFile.getType();
                    oneMoreFullJob = bFile.getFullBackupJob();
                }
                if (!bExtraFull)
                {
                    JobId currentBackupJob = new JobId(bFile.getLongBackupJob());
                    deltaEntries.add(new DeltaEntry(this, currentBackupJob, null, null, null, false, bFile.getType()));
                    bFull = true;
                }
                fullBackupJob = bFile.getBackupJob();
                deltaBlockSize = bFile.getDeltaBlockSize();
                numOfDeltaMade = bFile.getNumOfDeltaMade();
            }
            else if (bFile.isDeltaFile() || bFile.isLink2Delta())
            {
                JobId backupJobId = new JobId(bFile.getLongBackupJob());
                JobId fullBackupJobId = new JobId(bFile.getLongFullBackupJob());
                // Each delta is recorded with its own job as key and its full job as link.
                deltaEntries.add(new DeltaEntry(this, backupJobId, fullBackupJobId, null, null, false, bFile.getType()));
            }
            idx++;
        }
        // Each problem found fires its own info event, and each one clears bOK.
        if (isCorruptedFullFile)
        {
            Object[] arg = new Object[]
                    {sBackupPath, sInBackupJob, fullPath};
            fireInfoEvent3(new com.ixdaria.afc.event.Message("CORRUPTED_FULL_FILE_TPLATE", arg));
            bOK = false;
        }
        if (!bFull)
        {
            Object[] arg = new Object[]
                    {sBackupPath, sInBackupJob, fullPath};
            fireInfoEvent3(new com.ixdaria.afc.event.Message("NO_FULL_FILE_TPLATE", arg));
            bOK = false;
        }
        if (bExtraFull)
        {
            Object[] arg = new Object[]
                    {sBackupPath, sInBackupJob, fullPath, oneMoreFullType, oneMoreFullJob};
            fireInfoEvent3(new com.ixdaria.afc.event.Message("EXTRA_FULL_FILE_TPLATE", arg));
            bOK = false;
        }

        BackupFile bFile;
        String strDeleteBokenDelta = "BROKEN_LINK_DELTA_TPLATE";
        String strDeleteOrphane = "DELETE_ORPHAN_CHECKSUM_REASON_TPLATE";

        // Only the broken deltas; every entry of their backup jobs is deleted in the loop below.
        ArrayList deltaFileList = new ArrayList(deltaEntries.getEntries());
        // it.remove after each deletion keeps the list and the iterator in step, and nextIndex is
        // compared with the shrunken size.
        for (ListIterator it = bFiles.listIterator(); it != null && it.hasNext(); )
        {
            bFile = (BackupFile) it.next();
            // A checksum pair file is kept only when the entry right after it is not a checksum
            // file and has the same backup job; checksum(job A), delta(job A) keeps both, while
            // checksum(job A), checksum(job B) deletes the first.
            if (bFile.isChecksumPairFile() || bFile.isLinkChecksumFile())
            {
                if (it.nextIndex() >= bFiles.size())
                {
                    // when last item in list is checksum, it will be orphan
                    deleteBackupFile(bfs, bFile, strDeleteOrphane);
                    bOK = false;
                    it.remove();
                    continue;
                }
                else
                {
                    BackupFile next = (BackupFile) bFiles.get(it.nextIndex());
                    if (next.isChecksumPairFile() || next.isLinkChecksumFile() || !next.getBackupJob().equals(bFile.getBackupJob()))
                    {
                        //If next file is also checksum, or next file is not same backup job
                        //then the current file is orphan
                        deleteBackupFile(bfs, bFile, strDeleteOrphane);
                        bOK = false;
                        it.remove();
                        continue;
                    }
                }
            }
            // Compares the entry's backup job with the job key of each listed delta entry; the
            // break makes sure the entry is removed only once.
            for (int i = 0; i < deltaFileList.size(); i++)
            {
                DeltaEntry deltaEntry = (DeltaEntry) deltaFileList.get(i);
                JobId fullID = (JobId) deltaEntry.getJobKey();
                if (bFile.getLongBackupJob() == fullID.getValue())
                {
                    deleteBackupFile(bfs, bFile, strDeleteBokenDelta);
                    bOK = false;
                    it.remove();
                    break;
                }
            }

        }

        //Replace the last non-checksum pending file with a copy
        //carrying the full file details collected above
        if (pendingFiles.size() > 0)
        {
            int lastPendingIndex = pendingFiles.size() - 1;
            bFile = (BackupFile) pendingFiles.get(lastPendingIndex);
            // Trailing checksum pair files are removed from pendingFiles first, so the entry
            // replaced is the last one that is not a checksum; when hasNext is the caller,
            // pendingFiles and bFiles are the same list.
            while (bFile.isChecksumPairFile())
            {
                pendingFiles.remove(bFile);
                lastPendingIndex = pendingFiles.size() - 1;
                bFile = (BackupFile) pendingFiles.get(lastPendingIndex);
            }
            BackupFile lastFile = (BackupFile) bFile.clone();

            bFiles.set(lastPendingIndex, lastFile);
            // The setters run after the clone is stored, and the list holds the same object, so
            // the entry in the list carries the full job, block size and delta count gathered in
            // the loop.
            lastFile.setNumOfDeltaMade(numOfDeltaMade);
            lastFile.setFullBackupJob(fullBackupJob);
            lastFile.setDeltaBlockSize(deltaBlockSize);
        }
        return bOK;
    }

    /**
     * Deletes one entry from the backup file system and reports it, throwing IOException when bfs
     * is null, when the entry has no file, when deleteBackupFileEntry throws (rewrapped with its
     * message) or when it returns false. An empty BSet path is first filled with the home
     * directory's absolute path.
     */
    public void deleteBackupFile(BackupFileSystem bfs, BackupFile bFile, String strReason) throws IOException
    {
        if (bfs == null)
        {
            String detail = "[FileBSetValidator.deleteBackupFile] Unable to delete backup file, " + bFile.getFullPath() + " Reason= BackupFileSystem=null";
            throw new IOException(detail);
        }
        else if ("".equals(bFile.getBSetPath()))
        {
            bFile.setBSetPath(bfs.getHomeDir().getAbsolutePath());
        }

        modified = true;

        File f = bFile.getFile();
        if (f == null)
        {
            throw new IOException("[FileBSetValidator.deleteBackupFile] Unable to delete backup file,  sServerPath=null");
        }

        String sServerPath = f.getPath();
        String sInBackupJob = bFile.getInBackupJob();
        String sFullPath = bFile.getFullPath();
        String sType = bFile.getType();
        String sBackupByJob = bFile.getBackupJob();

        Object[] arg = new Object[]
                {strReason, sServerPath, this.name, sInBackupJob, sFullPath, sType, sBackupByJob};
        // In info mode the deletion is sent as an info event, otherwise as a system info event
        // tagged with the backup job name.
        if (infoMode)
        {
            fireInfoEvent3(new com.ixdaria.afc.event.Message("DELETING_FILE_TPLATE", arg));
        }
        else
        {
            fireSystemInfoEvent(new com.ixdaria.afc.event.Message("DELETING_FILE_TPLATE", arg, bfs.getBackupJobName(), ""));
        }
        boolean ok = false;
        try
        {
            // The last argument is false on every call from this class.
            ok = bfs.deleteBackupFileEntry(sInBackupJob, bFile, context, false);
        }
        catch (Exception e)
        {
            throw new IOException("Fail to delete " + bFile.getFullPath() + " BackupJob=" + bFile.getBackupJob() + " during validation, " + "reason =" + e.getMessage());
        }

        if (!ok)
        {
            String detail = (new StringBuilder()).append("[FileBSetValidator.deleteBackupFile] Unable to delete backup file,  sServerPath='").append(sServerPath).append("'").append(" sInBackupJob='").append(sInBackupJob).append("'").append(" sFullPath='").append(sFullPath).append("'").append(" sType='").append(sType).append("'").append(" sBackupByJob='").append(sBackupByJob).append("'").toString();
            throw new IOException(detail);
        }
    }

    public void remove()
    {
        // With no source there is nothing to remove, so the call is ignored.
        if (sourceIterator == null)
        {
            return;
        }
        // With the next path's first entry read into lookahead, the source would remove that
        // entry instead of the one next() returned.
        if (lookahead != null)
        {
            throw new IllegalStateException("[FileBSetValidator.remove] The source has been read past the returned entry");
        }
        sourceIterator.remove();
    }

    /**
     * Calls hasNext itself, so it may read and validate the next group, and returns null instead
     * of throwing when nothing is left. In returnLast mode one call uses up the whole group;
     * otherwise a group of three entries is returned at cursor 0, 1 and 2, then cursor goes back
     * to 0 and the group is cleared.
     */
    public BackupFile next()
    {
        if (!hasNext() || pendingFiles.size() == 0)
        {
            return null;
        }
        BackupFile bFile = null;
        if (returnLast)
        {
            bFile = (BackupFile) pendingFiles.get(pendingFiles.size() - 1);
            pendingFiles.clear();
        }
        else
        {
            bFile = (BackupFile) pendingFiles.get(cursor++);
            if (cursor == pendingFiles.size())
            {
                cursor = 0; //reset
                pendingFiles.clear();
            }
        }
        if (FileBSetValidator.debug)
        {
            System.out.println("[FileBSetValidator.next] Full Path = '" + bFile.getFullPath() + "', type = '" + bFile.getType() + "', backup by job = '" + bFile.getBackupJob() + "', in backup job = '" + bFile.getInBackupJob() + "'");
        }
        return bFile;

    }

    public boolean hasNext()
    {
        if (!sourceHasMore)
        {
            return false;
        }

        // A group not yet fully returned by next is served before any new entry is read.
        if (!pendingFiles.isEmpty())
        {
            return true;
        }
        String fullPath = "";
        String inbackupJob = "";
        boolean isLinkFile = false;
        BackupFile bFile = lookahead;
        try
        {
            // The entry saved by the previous call starts this group; the source is read only when
            // there is none.
            lookahead = null;
            if (bFile == null)
            {
                if (sourceIterator.hasNext())
                {
                    bFile = (BackupFile) sourceIterator.next();
                }
                else
                {
                    // onFinish runs only when the source is exhausted and a non-empty title is
                    // set.
                    if (title != null && title.length() > 0)
                    {
                        //finish
                        onFinish();
                    }
                    return false;
                }
            }
            fullPath = bFile.getFullPath();
            inbackupJob = bFile.getInBackupJob();
            if (bFile.isLinkFile())
            {
                isLinkFile = true;
            }
            pendingFiles.add(bFile);
            BackupFile nextBFile = null;
            // Collects entries while the full path stays the same, leaving the first entry of
            // another path in lookahead. Grouping is only correct when the source yields all
            // entries of one path next to each other.
            while (sourceIterator.hasNext())
            {
                lookahead = (BackupFile) sourceIterator.next();
                if (!fullPath.equals(lookahead.getFullPath()))
                {
                    break;
                }
                if (lookahead.isLinkFile())
                {
                    isLinkFile = true;
                }
                pendingFiles.add(lookahead);
                lookahead = null;
            }
            Collections.sort(pendingFiles, new BackupFileComparator());
            // Groups that contain any link file skip validation entirely.
            if (pendingFiles.size() > 0 && !isLinkFile)
            {
                checkDeltaPath(backupFileSystem, inbackupJob, fullPath, pendingFiles);
            }
        }
        catch (IOException e)
        {
            // After an IOException the error is reported and the last entry that is not a checksum
            // is marked incomplete, instead of the call failing.
            eventListener.fireErrorEvent(e.getMessage());
            if (pendingFiles.size() > 0)
            {
                BackupFile lastFile = (BackupFile) pendingFiles.get(pendingFiles.size() - 1);
                //remove trailing checksums, otherwise next() will return them
                while (lastFile.isChecksumPairFile())
                {
                    pendingFiles.remove(lastFile);
                    lastFile = (BackupFile) pendingFiles.get(pendingFiles.size() - 1);
                }
                lastFile.setCompleted(false);
            }
        }

        // The recursive call returns true if the group survived; if validation emptied it, the
        // next group is read, one recursion per emptied group.
        return hasNext();
    }

    /**
     * Does nothing, so the iteration position is unchanged.
     */
    public void reset()
    {
    }

    public void setModified(boolean b)
    {
        this.modified = b;
    }

    public com.ixdaria.afc.event.GeneralEvent getEventListener()
    {
        return this.eventListener;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect what next returns.
     */
    public ArrayList getPendingFiles()
    {
        return pendingFiles;
    }

    public boolean hasSourceMore()
    {
        return sourceHasMore;
    }

    public ArrayList getEvents()
    {
        return events;
    }

    public void addEvent(com.ixdaria.afc.event.Message message)
    {
        events.add(message);
    }

    /**
     * A FileValidatorEvent listener also gets the backup job name and set id from the
     * BackupFileSystem, and any other listener gets the plain message; fireSystemInfoEvent below
     * follows the same rule.
     */
    private void fireInfoEvent3(Object message)
    {
        if (eventListener instanceof com.ixdaria.afc.event.FileValidatorEvent)
        {
            String backupJobName = this.backupFileSystem.getBackupJobName();
            String backupSetId = this.backupFileSystem.getBackupSetId();
            ((com.ixdaria.afc.event.FileValidatorEvent) eventListener).fireInfoEvent2(message, backupJobName, backupSetId);
        }
        else
        {
            eventListener.fireInfoEvent(message);
        }
    }

    private void fireSystemInfoEvent(Object message)
    {
        if (eventListener instanceof com.ixdaria.afc.event.FileValidatorEvent)
        {
            String backupJobName = this.backupFileSystem.getBackupJobName();
            String backupSetId = this.backupFileSystem.getBackupSetId();
            ((com.ixdaria.afc.event.FileValidatorEvent) eventListener).fireSystemInfoEvent2(message, backupJobName, backupSetId);
        }
        else
        {
            eventListener.fireSystemInfoEvent(message);
        }
    }

    protected BackupFileSystem getBackupFileSystem()
    {
        return this.backupFileSystem;
    }

}
