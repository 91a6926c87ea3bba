/*
 * Merges several BackupFileIterator sources into one stream of BackupFile entries. Consecutive
 * entries that share a path are gathered into a group, and the group's qualifying entries are then
 * handed out one per call. The constructor primes pending with the first entry of every source,
 * tagged with its source index. findNextEntry takes the head of pending, refills from that source
 * and filters the file. It then either appends the file to the group in sslFiles or, when the path
 * changes, starts emitting that group while holding the new file back. hasNext and next wrap
 * findNextEntry with a one-entry lookahead.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class BackupFileIterator2
    implements Iterator
{
    /**
     * Entry found by hasNext but not yet handed out by next; null means none is cached.
     */
    private BackupFile nextEntry;
    private BackupFile lastEntry;
    /**
     * Source iterators, addressed by the index stored in each BackupItemEntry, so their order must
     * not change after construction.
     */
    private ArrayList sources;
    private long seq;
    private String jobName;
    /**
     * Holds at most one entry per source, each tagged with its source index; its first element is
     * the next file merged.
     */
    private BackupFileList pending;
    private boolean includeAll;
    /**
     * Name, or full path when the name is empty, of the last file placed in sslFiles; a different
     * path closes the current group.
     */
    private String lastPath;
    private BackupFile current;
    private String filterType;
    private BackupFileSystem fileLookup;
    /**
     * Versions collected for one path, kept in JOB_FILE_ORDER and emitted one by one while
     * draining.
     */
    BackupFileList sslFiles;
    /**
     * File taken from pending and held back until the group before it has been fully emitted.
     */
    private BackupFile currentFile;
    /**
     * True while sslFiles is being emitted; no new file is pulled from pending until the group is
     * empty.
     */
    private boolean draining;
    /**
     * Reset to true for each new group; the first accepted entry gets its logically-deleted flag
     * cleared, every later one gets it set.
     */
    private boolean firstFile;
    /**
     * Set once a plain directory of the current group is emitted; without includeAll, later plain
     * directories of that group are skipped.
     */
    private boolean seenDir;
    /**
     * Set when, under the DIR filter, a source yields a non-directory; from then on a non-empty
     * pending alone no longer keeps the search loop going.
     */
    private boolean dirMismatch;
    private boolean showHidden;

    /**
     * Same as the six-argument constructor with showHidden false, so entries that should not be
     * listed are dropped.
     */
    public BackupFileIterator2(ArrayList sources, BackupFileSystem fileLookup, String jobName, String filterType, boolean includeAll)
    {
        this(sources, fileLookup, jobName, filterType, includeAll, false);
    }

    public BackupFileIterator2(ArrayList sources, BackupFileSystem fileLookup, String jobName, String filterType, boolean includeAll, boolean showHidden)
    {
        nextEntry = null;
        lastEntry = null;
        sslFiles = new BackupFileList(BackupConstants.JOB_FILE_ORDER);
        currentFile = null;
        draining = false;
        firstFile = true;
        seenDir = false;
        dirMismatch = false;
        this.sources = sources;
        this.seq = seq;
        this.jobName = jobName;
        this.includeAll = includeAll;
        pending = new BackupFileList(BackupConstants.ITEM_ENTRY_ORDER);
        int index = 0;
        // Seeds pending with the first entry of each non-empty source; the loop index equals the
        // position in sources, so the source can be refilled later.
        for (Iterator bfIterator = sources.iterator(); bfIterator.hasNext(); index++)
        {
            BackupFileIterator iterator = (BackupFileIterator) bfIterator.next();
            if (iterator.hasNext())
            {
                BackupFile bf = (BackupFile) iterator.next();
                pending.add(new BackupItemEntry(index, bf));
            }
        }

        this.filterType = filterType;
        this.fileLookup = fileLookup;
        this.showHidden = showHidden;
        // Starting from an empty lastPath, the first file with a non-empty path opens a new group.
        lastPath = "";
    }

    /**
     * The search runs at most once per handed-out entry, because the found entry stays cached in
     * nextEntry until next takes it.
     */
    public boolean hasNext()
    {
        if (nextEntry != null)
            return true;
        nextEntry = findNextEntry();
        if (nextEntry != null)
            return true;
        return false;
    }

    /**
     * Returns null rather than throwing once both the sources and the group buffer are used up.
     */
    public Object next()
    {
        if (hasNext())
        {
            lastEntry = nextEntry;
            nextEntry = null;
            return lastEntry;
        } else
        {
            return null;
        }
    }

    public void remove()
    {
    }

    @Override
    public void finalize()
        throws Throwable
    {
        super.finalize();
    }

    /**
     * Loops until an entry is chosen, or returns null when pending and sslFiles are both empty.
     * Trace: the sources yield x from job A, x from job B, then y. The first x starts group [x A],
     * and x B has the same path, so it is appended. y differs, so draining begins: the first
     * qualifying entry of the group is returned and y is held in currentFile. The next call
     * returns the other x, which empties the group, so y seeds a new group and a later call
     * returns it.
     */
    public BackupFile findNextEntry()
    {
        ArrayList audit;
        search:
        {
            boolean ignore = false;
            current = null;
            // Canonical targets of directory-pointing objects accepted during this call, used to
            // skip a second object pointing at the same directory.
            audit = new ArrayList();

            for (ignore = false; current == null && (pending.size() > 0 || sslFiles.size() > 0);)
            {
                // Once every source is exhausted, the remaining grouped entries are flushed
                // without pulling more files.
                if (pending.size() == 0 && sslFiles.size() > 0)
                    draining = true;
                if (!draining)
                {
                    ignore = false;
                    BackupItemEntry bs = (BackupItemEntry) pending.get(0);
                    currentFile = bs.getBackupItem();
                    if (BackupConstants.DEBUG)
                        System.out.println("bfSmallest path = " + currentFile.getFullPath() + ", backup job = " + currentFile.getBackupJob() + ", in job = " + currentFile.getInBackupJob());
                    // The head is removed before its source is refilled, so each source keeps at
                    // most one entry in pending.
                    pending.remove(0);
                    int index = bs.getIndex();
                    BackupFileIterator iter = (BackupFileIterator) sources.get(index);
                    if (iter.hasNext())
                    {
                        BackupFile bf = (BackupFile) iter.next();
                        // Under the DIR filter, a non-directory from a source is dropped and that
                        // source is not refilled.
                        if ("DIR".equals(filterType) && !bf.isDir())
                            dirMismatch = true;
                        else
                            pending.add(new BackupItemEntry(index, bf));
                    }
                    // Checksum pair files, incomplete files, link checksum files, unlisted files
                    // unless showHidden is set and, under the FILE filter, directories are never
                    // grouped.
                    if (currentFile.isChecksumPairFile())
                        ignore = true;
                    if (!currentFile.isCompleted() || currentFile.isLinkChecksumFile() || !currentFile.shouldBeListed() && !showHidden)
                        ignore = true;
                    if ("FILE".equals(filterType) && currentFile.isDir())
                        ignore = true;
                    // The comparison is lexicographic, so with jobName B a directory marked
                    // Current but found in job C is dropped before any grouping.
                    if (currentFile.isDir() && currentFile.getBackupJob().equals("Current"))
                    {
                        String bjn = currentFile.getInBackupJob();
                        // Skip directories that only appear in jobs newer than the requested one
                        if (!bjn.equals("Current") && bjn.compareTo(jobName) > 0)
                            continue;
                    }
                }
                // Ignored files are dropped outright unless a group is draining, in which case the
                // flush still runs without them.
                if (!ignore || draining)
                {
                    String path = null;
                    if (ignore)
                        currentFile = null;
                    if (!ignore && currentFile != null)
                    {
                        path = currentFile.getName();
                        if (path == null || path.length() == 0)
                            path = currentFile.getFullPath();
                    }
                    // A new path, or a null one once the input is exhausted, closes the current
                    // group; a repeated path falls to the else branch and is added as another
                    // version.
                    if (path == null || !path.equals(lastPath) || draining)
                    {
                        draining = true;
                        audit.clear();
                        for (Iterator iter = sslFiles.iterator(); iter.hasNext() && current == null;)
                        {
                            BackupFile ssf;
                            try
                            {
                                ssf = (BackupFile) iter.next();

                                // Without includeAll, only the first plain directory of a group is
                                // kept; directory-pointing objects are exempt.
                                if (!includeAll && ssf.isDir() && !ssf.isFileSystemObjectToDir() && seenDir)
                                    continue;
                                // firstFile is cleared by the first entry that passes the
                                // directory check, even if a later check then skips that entry.
                                if (firstFile)
                                {
                                    ssf.setLogicallyDeleted(false);
                                    firstFile = false;
                                } else
                                {
                                    ssf.setLogicallyDeleted(true);
                                }
                                // An empty jobName disables the job cut-off; otherwise versions
                                // from later jobs, except Current, are skipped.
                                if (jobName.length() > 0)
                                {
                                    String backupJob = ssf.getBackupJob();
                                    if (backupJob.compareTo(jobName) > 0 && !backupJob.equals("Current"))
                                        continue;
                                }
                                if (ssf.isFileSystemObjectToDir())
                                {
                                    if (audit.contains(ssf.getFileSystemObjectTargetCanonicalPath()))
                                        continue;
                                    else
                                        audit.add(ssf.getFileSystemObjectTargetCanonicalPath());
                                }
                                // An IOException from the link lookup is ignored and the entry is
                                // still emitted without a target.
                                if (ssf.isLinkFile() || ssf.isLinkChecksumFile())
                                    try
                                    {
                                        ssf.setTargetBackupFile(fileLookup.getBackupFileByLinkRef(ssf.getTarget()).getFile());
                                    }
                                    catch (IOException ioe) { }

                                current = ssf;
                                lastPath = path;
                                if (ssf.isDir() && !ssf.isFileSystemObjectToDir())
                                    seenDir = true;
                            }
                            finally
                            {
                                // Every examined entry is removed, whether accepted or skipped by
                                // continue, so a skipped version is never revisited.
                                iter.remove();
                            }
                            break;
                        }

                        // With includeAll, only one entry per group is emitted and the remaining
                        // versions are discarded.
                        if (includeAll)
                            sslFiles.clear();

                        // When the group is exhausted, the held file, if any, seeds the next group
                        // and pulling from pending resumes.
                        if (sslFiles.size() == 0)
                        {
                            if (currentFile != null)
                            {
                                boolean success = sslFiles.add(currentFile);

                                if (BackupConstants.DEBUG)
                                {
                                    if(success)
                                    {
                                        System.out.println("SSL is empty. Added backup file path = " + currentFile.getFullPath() + ", backup job = " + currentFile.getBackupJob() + ", in job = " + currentFile.getInBackupJob() + " into sslFilesByDifferentJobs");
                                    }
                                    else
                                    {
                                        System.out.println("SSL is empty. FAILED to add backup file path = " + currentFile.getFullPath() + ", backup job = " + currentFile.getBackupJob() + ", in job = " + currentFile.getInBackupJob() + " into sslFilesByDifferentJobs");
                                    }
                                }

                                draining = false;
                                currentFile = null;
                            }
                            firstFile = true;
                            seenDir = false;
                        }

                    }
                    else
                    {
                        boolean success = sslFiles.add(currentFile);

                        if (BackupConstants.DEBUG)
                        {
                            if(success)
                            {
                                System.out.println("Added backup file path = " + currentFile.getFullPath() + ", backup job = " + currentFile.getBackupJob() + ", in job = " + currentFile.getInBackupJob() + " into sslFilesByDifferentJobs");
                            }
                            else
                            {
                                System.out.println("FAILED to add backup file path = " + currentFile.getFullPath() + ", backup job = " + currentFile.getBackupJob() + ", in job = " + currentFile.getInBackupJob() + " into sslFilesByDifferentJobs");
                            }
                        }

                        currentFile = null;
                    }
                    lastPath = path;
                }

                // The loop keeps going while sources remain, unless dirMismatch is set, or while
                // grouped entries remain; the for condition still stops it once current is set.
                if(!dirMismatch && !pending.isEmpty())
                    continue;
                if(!sslFiles.isEmpty())
                    continue;

                break search;
            }

        }
        if (BackupConstants.DEBUG && current!=null)
            System.out.println("returning backup file path = " + current.getFullPath() + ", backup job = " + current.getBackupJob() + ", in job = " + current.getInBackupJob());

        return current;
    }
}
