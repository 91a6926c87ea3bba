/*
 * Keeps a cache of opened backup sets keyed by user name and backup set ID, and hands them out to
 * callers with reference counting, ownership and exclusive-use rules. getBFS opens or reuses an
 * entry and releaseBFS gives it back, closing it once it becomes unused or when the caller asks;
 * both run under this object's monitor, which also guards the cache. As a periodic task, doAction
 * checkpoints each entry in a snapshot of the cache, commits idle ones and closes those that are
 * unused or failed to commit, so the slow file-system calls run outside the lock. postStop commits
 * and closes the remaining entries and makes later getBFS and releaseBFS calls throw.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.CorruptedIndexEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.PeriodicTask;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class ResourceMonitor extends PeriodicTask implements BackupConstants
{
    /**
     * Read once at class load from system properties, so changing the property in a running
     * process has no effect on this class.
     */
    private static final String debugProperty = System.getProperty("com.ixdaria.afc.bfs.ResourceMonitor.debug");

    private static final boolean debugEnabled = "true".equalsIgnoreCase(debugProperty);

    private static final String infoProperty = System.getProperty("com.ixdaria.afc.bfs.ResourceMonitor.info");

    /**
     * Debug output implies info output, so the per-operation messages guarded by infoEnabled also
     * appear whenever debug is on.
     */
    private static final boolean infoEnabled = debugEnabled || "true".equalsIgnoreCase(infoProperty);

    /**
     * When "true", closeKey deletes the index of every set it closes, not only corrupted ones.
     */
    private static final boolean FORCE_DELETE_INDEX = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.bfs.ResourceMonitor.forceDeleteIndex"));

    /**
     * Set to null by postStop; in this class only getBFS reads it, and getBFS refuses to run once
     * stopped is true, before reaching the factory.
     */
    public BackupFileSystemFactory bfsFactory;

    /**
     * Maps makeKey(user name, backup set ID) to the OpenedBfs holding that set. Every read and
     * write happens under this object's monitor; doAction touches it only inside its synchronized
     * blocks.
     */
    private final LruMap lruOpenBfs = new UnboundedLruMap(1024);

    private final String homeDir;

    private final GeneralEvent eventSource;

    /**
     * Never null after construction, because the constructor substitutes a default instance, so
     * closeKey can fire the corrupted-index event without a check.
     */
    private final CorruptedIndexEvent eventHandler;

    /**
     * Set once by postStop; getBFS and releaseBFS check it first, so no entry is opened or
     * released after shutdown has begun.
     */
    private volatile boolean stopped = false;

    public ResourceMonitor(BackupFileSystemFactory bfsFactory, String homeDir, GeneralEvent eventSource,
        CorruptedIndexEvent eventHandler)
    {
        super(10000L); // doAction() is 10 seconds interval between actions
        this.bfsFactory = bfsFactory;
        this.homeDir = homeDir;
        this.eventSource = eventSource;
        if(eventHandler == null)
            this.eventHandler = new CorruptedIndexEvent();
        else
            this.eventHandler = eventHandler;
    }

    /**
     * Closes and update unused OpenedBFS for when doAction() times out.
     * 
     * @see com.ixdaria.afc.util.PeriodicTask#doAction()
     */
    @Override
    public void doAction()
    {
        // The loop below works only on this copy, so entries added or removed by other threads
        // during the pass are not seen until the next call.
        LinkedHashSet copy;
        synchronized(this)
        {
            // Make a copy so that we can invoke BackupSet.close() outside of being synchronized.
            copy = lruOpenBfs.snapshot(true);
        }

        Iterator iter = copy.iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            OpenedBfs obs = (OpenedBfs)entry.getValue();
            // Set only when checkpoint, commit or cleanUp throws; it makes the finally block close
            // the entry even if it still has tight references or backup jobs.
            boolean commitError = false;
            try
            {
                try
                {
                    // Checkpoint runs on each tick for each copied entry, idle or not; the heavier
                    // commit and cleanUp run only for idle entries.
                    obs.fileSystem.checkpoint();
                    // isIdle compares against obs.lastAccess, which getBFS and releaseBFS do not
                    // touch; it starts at construction and is reset here just before committing.
                    // With ticks exactly 10 s apart and an entry created at a tick, the 10 s and
                    // 20 s ticks see ages of 10000 and 20000 ms, neither greater than 20000, so
                    // the commit happens on the 30 s tick and then on every third tick after that.
                    if(obs.isIdle())
                    {
                        if(debugEnabled)
                        {
                            String s = "[ResourceMonitor.doAction] Committing " + obs.toString() + " ...";
                            eventSource.fireSystemInfoEvent(s);
                        }
                        // Stamped before the commit, so the idle timer restarts even when commit
                        // or cleanUp throws; such a failure still leads to a close through
                        // commitError.
                        obs.lastAccess = System.currentTimeMillis();
                        obs.fileSystem.commit();
                        obs.fileSystem.cleanUp();
                    }
                }
                catch(Throwable e)
                {
                    commitError = true;
                    // Rethrown after marking, so the outer catch reports it, but only after the
                    // finally block has decided about closing. If closeKey in the finally throws,
                    // that exception replaces this one in the report.
                    throw e;
                }
                finally
                {
                    // The finally block runs whether or not the commit step threw; an entry is
                    // closed when the commit step failed or when it is unused, meaning no tight
                    // references and either no backup jobs or an inactive set.
                    if(obs == null)
                    {
                        if(infoEnabled)
                        {
                            eventSource.fireSystemInfoEvent("[ResourceMonitor.doAction] obs is null. No further actions");
                        }
                    }
                    else if(commitError || obs.isUnused())
                    {
                        if(debugEnabled)
                        {
                            String s = "[ResourceMonitor.doAction] Closing " + obs.toString() + " ...";
                            eventSource.fireSystemInfoEvent(s);
                        }

                        if (infoEnabled)
                        {
                            try
                            {
                                // The detailed state dump is limited to the set whose ID equals
                                // DEBUG_BACKUP_SET_ID, and an Exception while building it becomes
                                // an info message instead of stopping the close.
                                if (DEBUG_BACKUP_SET_ID.equals(obs.fileSystem.getBackupSetId()))
                                {
                                    String s = "";
                                    if (obs == null)
                                    {
                                        s = "[ResourceMonitor.doAction] obs is null";
                                    }
                                    else if (obs.fileSystem == null)
                                    {
                                        s = "[ResourceMonitor.doAction] obs.bs is null";
                                    }
                                    else
                                    {
                                        s = "[ResourceMonitor.doAction] Closing " +
                                            obs.toString() +
                                            " open count: " +
                                            obs.getOpenCount() +
                                            "," +
                                            " commit Error: " +
                                            commitError +
                                            ", " +
                                            " is Unused OBS: " +
                                            obs.isUnused() +
                                            ", " +
                                            " tight Ref: " +
                                            obs.getTightRef() +
                                            ", " +
                                            " is active backup set: " +
                                            obs.isActive() +
                                            ", " +
                                            " backup job count:" +
                                            obs.getBackupJobCount() +
                                            " is index corrupted: " +
                                            obs.fileSystem.isIndexCorrupted() +
                                            ", " +
                                            " is index interrupted: " +
                                            obs.fileSystem.isInterrupted();
                                    }

                                    eventSource.fireSystemInfoEvent(s);
                                }
                            }
                            catch (Exception e)
                            {
                                String s = "[ResourceMonitor.doAction] Closing exception " + e.getMessage();
                                eventSource.fireSystemInfoEvent(s);
                            }
                        }

                        // The close decision is repeated here under the monitor: between the
                        // snapshot and this point, getBFS may have added a tight reference or the
                        // entry may have been replaced, so isUnused and the cached identity are
                        // read again.
                        synchronized(this)
                        {
                            if(lruOpenBfs == null)
                            {
                                if(infoEnabled)
                                {
                                    eventSource.fireSystemInfoEvent("[ResourceMonitor.doAction] lruOpenBFS is null");
                                }
                                closeKey(obs.fileSystem, key);
                            }
                            else
                            {
                                if(infoEnabled)
                                {
                                    // Looked up only for the message, to show whether the cache
                                    // still holds the copied instance.
                                    OpenedBfs obsCurrent = (OpenedBfs)lruOpenBfs.get(key);
                                    String message =
                                        "[ResourceMonitor.doAction] Before close key. " +
                                            "Object in lruOpenBfsCopy ='" +
                                            (obs == null ? "null" : obs.toString()) +
                                            "'. " +
                                            "Object in lruOpenBfs ='" +
                                            (obsCurrent == null ? "null" : obsCurrent.toString()) +
                                            "'";
                                    eventSource.fireSystemInfoEvent(message);
                                }

                                // The entry is closed only if the cache still holds the same
                                // object that was copied and it is still unused or failed to commit.
                                // If another thread has replaced it since the snapshot, the newer
                                // instance is left alone.
                                if(lruOpenBfs.get(key) == obs && (commitError || obs.isUnused()))
                                    closeKey(obs.fileSystem, key);
                                else
                                {
                                    if(infoEnabled)
                                    {
                                        eventSource
                                            .fireSystemInfoEvent("[ResourceMonitor.doAction] Obs object not match. ");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(Throwable e)
            {
                // A failure for one entry is reported as a BfsException event and printed, then
                // the loop continues with the next entry, so one failing set does not stop the
                // pass.
                String s = "[ResourceMonitor.doAction] Failed to update BackupFileSystem for "
                    + obs.fileSystem.toString();
                BfsException bfse = new BfsException(s, e);
                eventSource.fireSystemErrorEvent(bfse);
                bfse.printStackTrace();
            }
        }
        // Drops the copied references once the pass is done.
        copy.clear();
    }

    /**
     * Closes all and remove them from cache. This can be called only once.
     * 
     * @see com.ixdaria.afc.util.PeriodicTask#postStop()
     */
    @Override
    public synchronized void postStop()
    {
        if(DEBUG)
            eventSource.fireSystemInfoEvent("[ResourceMonitor.postStop] Start postStop");

        // Set while holding the monitor, so any getBFS or releaseBFS that gets the monitor
        // afterwards throws at once instead of touching entries being closed.
        stopped = true;
        // ends the loop of doAction too, waking it from its sleep
        stop();

        // Iterates the live cache rather than a snapshot; the monitor is held for the whole
        // shutdown, so no other synchronized method can change the cache meanwhile. Entries are
        // removed through the iterator, because closeKey is passed a null key below.
        Iterator iter = lruOpenBfs.iterator(true);
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            OpenedBfs obs = (OpenedBfs)entry.getValue();
            try
            {
                if(debugEnabled)
                {
                    String message = "[ResourceMonitor.postStop] Closing " + obs.toString() + " ...";
                    eventSource.fireSystemInfoEvent(message);
                }

                try
                {
                    // Unlike doAction, each entry is checkpointed and committed here regardless of
                    // idle time, tight references or backup jobs.
                    obs.fileSystem.checkpoint();
                    obs.fileSystem.commit();
                }
                finally
                {
                    if (infoEnabled)
                    {
                        try
                        {
                            if (DEBUG_BACKUP_SET_ID.equals(obs.fileSystem.getBackupSetId()))
                            {
                                String s = "";
                                if (obs == null)
                                {
                                    s = "[ResourceMonitor.postStop] obs is null";
                                }
                                else if (obs.fileSystem == null)
                                {
                                    s = "[ResourceMonitor.postStop] obs.bs is null";
                                }
                                else
                                {
                                    s = "[ResourceMonitor.postStop] Closing " +
                                        obs.toString() +
                                        " open count: " +
                                        obs.getOpenCount() +
                                        ", " +
                                        " is unused OBS: " +
                                        obs.isUnused() +
                                        ", " +
                                        " tight Ref: " +
                                        obs.getTightRef() +
                                        ", " +
                                        " is active backup set: " +
                                        obs.isActive() +
                                        ", " +
                                        " backup job count:" +
                                        obs.getBackupJobCount() +
                                        " is index corrupted: " +
                                        obs.fileSystem.isIndexCorrupted() +
                                        ", " +
                                        " is index interrupted: " +
                                        obs.fileSystem.isInterrupted();
                                }

                                eventSource.fireSystemInfoEvent(s);
                            }
                        }
                        catch (Exception e)
                        {
                            String s = "[ResourceMonitor.postStop] Closing exception " + e.getMessage();
                            eventSource.fireSystemInfoEvent(s);
                        }
                    }

                    // Called from finally so the set is closed and released even when checkpoint
                    // or commit fails; with a null key closeKey leaves the cache untouched.
                    closeKey(obs.fileSystem, null);
                }
                // Reached only when checkpoint, commit and close all returned normally; otherwise
                // the entry stays in the cache and the error is reported below.
                iter.remove();
            }
            catch(Throwable e)
            {
                String s = "[ResourceMonitor.postStop] Failed to close BackupFileSystem " + obs.fileSystem.toString();
                BfsException bfse = new BfsException(s, e);
                eventSource.fireSystemErrorEvent(bfse);
                bfse.printStackTrace();
            }
        }
        bfsFactory = null;

        if(DEBUG)
            eventSource.fireSystemInfoEvent("[ResourceMonitor.postStop] End postStop");
    }

    /**
     * Returns the cached or newly opened backup set for the user and set ID and counts the caller
     * as a tight reference. Exclusive callers wait until no tight reference remains; any caller
     * waits while another thread owns the set; a corrupted or interrupted index is closed and
     * reopened once no one holds it. Throws InterruptedException when stopped or when a wait is
     * interrupted.
     */
    public synchronized BackupSetBasic getBFS(String sUserName, String sBackupSetID, String sBackupSetType,
        String sBackupSetParam, String sBackupJob, boolean exclusive) throws BfsAccessException, BfsLockException,
        DbIoException, InterruptedException
    {
        if(stopped)
        {
            String s = "[ResourceMonitor.getBFS] ResourceMonitor has been stopped already";
            throw new InterruptedException(s);
        }

        OpenedBfs obs = null;
        String key = makeKey(sUserName, sBackupSetID);
        while(true)
        {
            // The cache is read again on each pass because waitForRetry releases the monitor, and
            // during that time the entry may be released, closed or replaced by other threads.
            obs = (OpenedBfs)this.lruOpenBfs.get(key);
            if(obs == null)
            {
                if(infoEnabled)
                {
                    String s = "[ResourceMonitor.getBFS][{3}] Creating new BackupFileSystem for sUserName={0} "
                        + "sBackupSetID={1} sBackupJob={2}";
                    s = MessageFormat.format(s, new Object[]{sUserName, sBackupSetID, sBackupJob,
                        Thread.currentThread().getName()});
                    eventSource.fireSystemInfoEvent(s);
                }
                // The set's home is homeDir joined with the user name, for example homeDir/user1
                // for the user user1.
                File fHome = new File(homeDir, sUserName);
                BackupSetBasic bs = bfsFactory.newBFS(fHome.getPath(), sBackupSetID, sBackupSetType,
                    sBackupSetParam, eventSource);
                // A new exclusive entry is owned by the calling thread from the start; a
                // non-exclusive one has no owner.
                obs = new OpenedBfs(bs, exclusive ? Thread.currentThread() : null);
                this.lruOpenBfs.put(key, obs);
                // The new entry starts with one tight reference, this caller's, and is returned
                // without the checks below, since no other thread can hold it yet; its open count
                // is 1 from the OpenedBfs constructor.
                ++obs.refCount;

                if(sBackupJob != null)
                    obs.backupJobs.add(sBackupJob);

                if (infoEnabled)
                {
                    try
                    {
                        if (DEBUG_BACKUP_SET_ID.equals(sBackupSetID))
                        {
                            String s = "[ResourceMonitor.getBFS] Opening new key " +
                                obs.toString() +
                                " open count: " +
                                obs.getOpenCount() +
                                "," +
                                " is unused OBS: " +
                                obs.isUnused() +
                                ", " +
                                " tight ref: " +
                                obs.getTightRef() +
                                ", " +
                                " is active backup set: " +
                                obs.isActive() +
                                ", " +
                                " backup job count: " +
                                obs.getBackupJobCount() +
                                ", " +
                                " is index corrupted: " +
                                obs.fileSystem.isIndexCorrupted() +
                                ", " +
                                " is index interrupted: " +
                                obs.fileSystem.isInterrupted();
                            eventSource.fireSystemInfoEvent(s);
                        }
                    }
                    catch (Exception e)
                    {
                        String s = "[ResourceMonitor.getBFS] Opening new key exception " + e.getMessage();
                        eventSource.fireSystemInfoEvent(s);

                    }
                }

                return obs.fileSystem;
            }

            // An exclusive caller claims an unowned set before the checks below, so callers from
            // other threads see ownedByOthers and wait, even while this caller is itself still
            // waiting for existing references to be released.
            if(exclusive && obs.owner == null)
            {
                // Never own it before.
                obs.owner = Thread.currentThread();
                obs.fileSystem.setOwner(Thread.currentThread(), "[ResourceMonitor.getBFS]");
            }

            // The owner thread itself passes this test, so a non-exclusive call from the owner
            // goes through while it already holds the set.
            boolean ownedByOthers = (obs.owner != null && obs.owner != Thread.currentThread());
            boolean indexIssues = obs.fileSystem.isIndexCorrupted();
            boolean indexInterrupted = obs.fileSystem.isInterrupted();
            boolean hasTightRef = obs.refCount > 0;

            // Example: after two earlier callers, refCount is 2 and an exclusive request waits;
            // once both release, refCount is 0, the request proceeds and the count becomes 1.
            boolean requireExclusiveUse = exclusive && hasTightRef;

            if(ownedByOthers || requireExclusiveUse)
            {
                // Others own this BackupSet, or someone requires exclusive use and
                // there are existing tight reference.
                this.waitForRetry(sUserName, sBackupSetID);
            }
            else if(indexIssues || indexInterrupted)
            {

                if(infoEnabled)
                {
                    try
                    {
                        if (DEBUG_BACKUP_SET_ID.equals(sBackupSetID))
                        {
                            String s = "[ResourceMonitor.getBFS] Opening corrupted/interrupted index" +
                                obs.toString() +
                                " open count: " +
                                obs.getOpenCount() +
                                "," +
                                " is unused OBS: " +
                                obs.isUnused() +
                                ", " +
                                " tight ref: " +
                                obs.getTightRef() +
                                ", " +
                                " is active backup set: " +
                                obs.isActive() +
                                ", " +
                                " backup job count: " +
                                obs.getBackupJobCount() +
                                ", " +
                                " is index corrupted: " +
                                obs.fileSystem.isIndexCorrupted() +
                                ", " +
                                " is index interrupted: " +
                                obs.fileSystem.isInterrupted();
                            eventSource.fireSystemInfoEvent(s);
                        }
                    }
                    catch (Exception e)
                    {
                        String s = "[ResourceMonitor.getBFS] Opening corrupted/interrupted index exception " + e.getMessage();
                        eventSource.fireSystemInfoEvent(s);
                    }
                }

                // Without tight references the corrupted instance is closed and removed from the cache,
                // so that the next loop creates a new instance.
                if(!hasTightRef)
                {
                    if(infoEnabled)
                    {
                        try
                        {
                            if (DEBUG_BACKUP_SET_ID.equals(sBackupSetID))
                            {
                                String s = "";
                                if (obs == null)
                                {
                                    s = "[ResourceMonitor.getBFS] obs is null";
                                }
                                else if (obs.fileSystem == null)
                                {
                                    s = "[ResourceMonitor.getBFS] obs.bs is null";
                                }
                                else
                                {
                                    s = "[ResourceMonitor.getBFS] Closing " +
                                        obs.toString() +
                                        " open count: " +
                                        obs.getOpenCount() +
                                        "," +
                                        " has tight ref: " +
                                        hasTightRef +
                                        ", " +
                                        " is unused OBS: " +
                                        obs.isUnused() +
                                        ", " +
                                        " tight Ref: " +
                                        obs.getTightRef() +
                                        ", " +
                                        " is active backup set: " +
                                        obs.isActive() +
                                        ", " +
                                        " backup job count:" +
                                        obs.getBackupJobCount() +
                                        " is index corrupted: " +
                                        obs.fileSystem.isIndexCorrupted() +
                                        ", " +
                                        " is index interrupted: " +
                                        obs.fileSystem.isInterrupted();
                                }
                                eventSource.fireSystemInfoEvent(s);
                            }
                        }
                        catch (Exception e)
                        {
                            String s = "[ResourceMonitor.getBFS] Close key exception" + e.getMessage();
                            eventSource.fireSystemInfoEvent(s);
                        }
                    }
                    // closeKey removes the entry and, if the index is corrupted or forced deletion
                    // is on, deletes the index files; the next pass finds no entry and opens a
                    // fresh instance through the factory, which also covers an interrupted but
                    // uncorrupted index.
                    closeKey(obs.fileSystem, key);
                }
                else
                {
                    // Some other existing user code might be reading it now. This will wait() until no other existing
                    // references.
                    this.waitForRetry(sUserName, sBackupSetID);
                }
            }
            else
                break;
        }

        // Adds this caller's tight reference; getBFS only raises the count and releaseBFS is what
        // lowers it.
        ++obs.refCount;

        // This updates the set itself, not obs.lastAccess, so it does not delay the idle commit in
        // doAction.
        obs.fileSystem.setLastActivity(); // Update last access time

        if(sBackupJob != null)
        {
            // Each job ID is kept once even when the same job opens the set several times, so a
            // single release by that job removes it.
            if(!obs.backupJobs.contains(sBackupJob))
                obs.backupJobs.add(sBackupJob);
        }

        if(infoEnabled)
        {
            String s = "[ResourceMonitor.getBFS][{1}] Returning {0}";
            s = MessageFormat.format(s, new Object[]{obs.toString(), Thread.currentThread().getName()});
            eventSource.fireSystemInfoEvent(s);
        }

        if (infoEnabled)
        {
            try
            {
                if (DEBUG_BACKUP_SET_ID.equals(sBackupSetID))
                {
                    String message = "[ResourceMonitor.getBFS] Opening existing key " +
                        obs.toString() +
                        " open count: " +
                        obs.getOpenCount() +
                        "," +
                        " is unused OBS: " +
                        obs.isUnused() +
                        ", " +
                        " tight ref: " +
                        obs.getTightRef() +
                        ", " +
                        " is active backup set: " +
                        obs.isActive() +
                        ", " +
                        " backup job count: " +
                        obs.getBackupJobCount() +
                        ", " +
                        " is index corrupted: " +
                        obs.fileSystem.isIndexCorrupted() +
                        ", " +
                        " is index interrupted: " +
                        obs.fileSystem.isInterrupted();
                    eventSource.fireSystemInfoEvent(message);
                }
            }
            catch (Exception e)
            {
                String message = "[ResourceMonitor.getBFS] Opening existing key exception " + e.getMessage();
                eventSource.fireSystemInfoEvent(message);
            }
        }

        return obs.fileSystem;
    }

    /**
     * Gives back a set obtained from getBFS. The entry is found by the set's user name and ID, so
     * the instance passed in is used only to build the key and for messages. With closed true the
     * entry is closed even if other holders remain.
     */
    public synchronized void releaseBFS(BackupSetBasic bs, String sBackupJob, boolean closed)
        throws BfsException
    {
        if(stopped)
        {
            String s = "[ResourceMonitor.releaseBFS] ResourceMonitor has been stopped already";
            throw new BfsException(s);
        }

        String key = makeKey(bs.getUserName(), bs.getBackupSetId());
        OpenedBfs obs = (OpenedBfs)this.lruOpenBfs.get(key);
        // A missing entry is not an error: doAction, a corrupted-index reopen in getBFS or an
        // earlier forced release may already have closed and removed it.
        if(obs == null)
        {
            if(infoEnabled)
            {
                String s = "[ResourceMonitor.releaseBFS] Cannot find OpenBFS for bs={0}, sBackupJob={1}."
                    + " It might have been removed by doAction() already.";
                s = MessageFormat.format(s, new Object[]{bs.toString(), sBackupJob});
                eventSource.fireSystemInfoEvent(s);
            }
            return;
        }

        // openCount is set to 1 only by the OpenedBfs constructor and is not raised when getBFS
        // reuses an entry, so the first release of an entry takes it to 0 and continues, and later
        // releases take it below zero and continue as well; the early return applies only while
        // the count is positive.
        obs.decrementOpenCount();

        if(obs.getOpenCount() > 0)
        {
            if(infoEnabled)
            {
                String s = "[ResourceMonitor.releaseBFS][{4}] bs={0} sBackupJob={1} obs={2} openedCount={3}";
                s = MessageFormat.format(s, new Object[]{bs.toString(), sBackupJob, obs.toString(),
                    new Integer(obs.getOpenCount()), Thread.currentThread().getName()});
                eventSource.fireSystemInfoEvent(s);
            }
            return;
        }

        if(infoEnabled)
        {
            String s = "[ResourceMonitor.releaseBFS][{3}] bs={0} sBackupJob={1} obs={2}";
            s = MessageFormat.format(s, new Object[]{bs.toString(), sBackupJob, obs.toString(),
                Thread.currentThread().getName()});
            eventSource.fireSystemInfoEvent(s);
        }

        // Drops this caller's tight reference and one occurrence of its job ID; ownership is
        // cleared only when the releasing thread is the owner, so a release from another thread
        // leaves an exclusive owner in place.
        --obs.refCount;
        if(sBackupJob != null)
            obs.backupJobs.remove(sBackupJob);

        if(obs.owner != null && obs.owner == Thread.currentThread())
            obs.owner = null;

        // Example: a single holder with one job releases, refCount goes from 1 to 0 and the job
        // list empties, so isUnused is true and the set closes now. If another holder remains,
        // refCount stays above 0 and the entry stays cached for a later release or for doAction.
        if(obs.isUnused() || closed)
        {
            if(infoEnabled)
            {
                try
                {
                    if (DEBUG_BACKUP_SET_ID.equals(obs.fileSystem.getBackupSetId()))
                    {
                        String s = "";
                        if (obs == null)
                        {
                            s = "[ResourceMonitor.releaseBFS] obs is null";
                        }
                        else if (obs.fileSystem == null)
                        {
                            s = "[ResourceMonitor.releaseBFS] obs.bs is null";
                        }
                        else
                        {
                            s = "[ResourceMonitor.releaseBFS] Closing " +
                                obs.toString() +
                                " open count: " +
                                obs.getOpenCount() +
                                "," +
                                " force close: " +
                                closed +
                                ", " +
                                " is unused OBS: " +
                                obs.isUnused() +
                                ", " +
                                " tight ref: " +
                                obs.getTightRef() +
                                ", " +
                                " is active backup set: " +
                                obs.isActive() +
                                ", " +
                                " backup job count: " +
                                obs.getBackupJobCount() +
                                ", " +
                                " is index corrupted: " +
                                obs.fileSystem.isIndexCorrupted() +
                                ", " +
                                " is index interrupted: " +
                                obs.fileSystem.isInterrupted();
                        }

                        eventSource.fireSystemInfoEvent(s);
                    }
                }
                catch (Exception e)
                {
                    String s = "[ResourceMonitor.releaseBFS] Close key exception " + e.getMessage();
                    eventSource.fireSystemInfoEvent(s);
                }
            }

            closeKey(obs.fileSystem, key);

        }
    }

    /**
     * Gets the number of opened bfs(s).
     * 
     * @return the number of opened bfs(s).
     */
    public synchronized int getOpenedBfsCount()
    {
        // Counts every cached entry, whether or not anyone currently holds it.
        return this.lruOpenBfs.size();
    }

    /**
     * Closes the set, drops its cache entry when a key is given, deletes its index when it is
     * corrupted or forced deletion is on, and releases the set last. Being synchronized and
     * reentrant, it can be called directly from methods that already hold the monitor.
     */
    private synchronized void closeKey(BackupFileSystem bs, String key) throws BfsAccessException,
        BfsLockException
    {
        if(infoEnabled)
        {
            String s = "[ResourceMonitor.closeKey] Close bs and remove it from OpenBFS cache for sKey={0}";
            s = MessageFormat.format(s, new Object[]{key});
            eventSource.fireSystemInfoEvent(s);
        }

        try
        {
            bs.close();
            // Removal happens only after close returns; if close throws, the entry stays cached
            // and only the release in finally runs.
            if(key != null)
                this.lruOpenBfs.remove(key);

            // The event handler is told about the home directory before the index files are
            // deleted.
            if(bs.isIndexCorrupted() || FORCE_DELETE_INDEX)
            {
                // remove the corrupted index files
                String s = "[ResourceMonitor.getBFS] Deleting index files for BackupSetHome=''{0}'' "
                    + "because it is corrupted.";
                s = MessageFormat.format(s, new Object[]{bs.getHomeDir()});
                eventSource.fireSystemInfoEvent(s);
                eventHandler.fireCorruptedIndexEvent(bs.getHomeDir());
                bs.deleteIndex();
            }
        }
        finally
        {
            // Runs even when close, the event or deleteIndex throws; the exception then still
            // reaches the caller.
            bs.release();
        }
    }

    private synchronized void waitForRetry(String sUserName, String sBackupSetID)
        throws InterruptedException
    {
        if(infoEnabled)
        {
            String s = "[ResourceMonitor.wait] Waiting {0}ms when requesting BackupSet for sUserName={1} "
                + "sBackupSetID=''{2}''";
            s = MessageFormat.format(s, new Object[]{new Long(5000), sUserName, sBackupSetID});
            eventSource.fireSystemInfoEvent(s);
        }
        // wait releases this monitor for up to 5000 ms so other threads can release or close the
        // set; the caller must already hold the monitor, as getBFS does. Afterwards getBFS
        // re-checks from the top of its loop, and an interrupt surfaces as InterruptedException
        // passed on by getBFS.
        this.wait(5000L);
    }

    /**
     * Generates a unique key for the backup set.
     * 
     * @param sUserName
     *            Username.
     * @param sBackupSetId
     *            Backup set ID.
     * @return An unique key.
     */
    private static final String makeKey(String sUserName, String sBackupSetId)
    {
        // Joins the two parts with a plus sign, for example user1 and set7 give "user1+set7";
        // getBFS and releaseBFS both build keys here, which is how a release finds the entry a get
        // created.
        return sUserName + "+" + sBackupSetId;
    }

}
