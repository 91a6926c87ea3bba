/*
 * Restores files from a remote backup index to local storage. It either hands a file to the
 * parent's generic restore or submits a block restore task to RestoreTaskPool. doRestore queues a
 * shared block once per block ID, and any other file only when the restore tracker's startRestore
 * accepts it. switchRemoteBDB binds the instance to one remote BDB at a time, which supplies
 * cloudBasic and indexKey, and on every switch after the first it stops the tasks and clears the
 * tracker and caches. getOrLoadFile loads restore file sets by index key and file ID through a
 * static cache, and destroy stops the pool tasks and clears all of this state.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.bfs.BackupFileObject;
import com.ixdaria.afc.bfs.BakFileRecord;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.afc.cloud.BakFileExtension;
import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.KeyedLocks;
import com.ixdaria.cloudbacko.TableColumn;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.core.restore.file.RestoreFileHelper;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.core.restore.file.cdc.cache.LookupCache;
import com.ixdaria.obx.core.restore.file.cdc.output.EfsOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.EfsSharedBlockOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;
import com.ixdaria.obx.core.restore.file.cdc.source.BakFileSource;
import com.ixdaria.obx.core.restore.file.cdc.source.ZeroSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListSet;

public class LocalRestoreFileSetV2 extends AbstractRestoreFileSet
{
    /**
     * Builds restore file sets from restore files, both for files with no ID and on cache misses
     * in getOrLoadFile.
     */
    protected RestoreFileSetFactory fileFactory;

    /**
     * Replaced on every switchRemoteBDB. Its startRestore decides whether a non-shared file gets a
     * task, and it records which file IDs are already restored.
     */
    private LocalBlockRestoreManager restoreTracker;

    /**
     * IDs of shared blocks that already have a task. The atomic add of ConcurrentSkipListSet means
     * two callers with the same block ID cannot both queue it.
     */
    private ConcurrentSkipListSet<Long> restoredBlockIds = new ConcurrentSkipListSet<>();

    /**
     * Set by the constructor's probe of the temp working directory. Here it only decides whether a
     * debug message is logged.
     */
    private boolean randomAccessSupported = true;

    /**
     * Storage of the bound remote BDB, set by switchRemoteBDB and used to look up files and to
     * build tasks.
     */
    CloudStorage cloudBasic;

    private RestoreJob restoreSet = null;

    private RemoteBDB.Cloud remoteBdb = null;

    /**
     * Index key of the bound remote BDB, or "" when it has none. doRestore compares each file's
     * key against it.
     */
    private String indexKey;

    /**
     * File IDs that are marked restored in each new tracker created by switchRemoteBDB. Only
     * destroy clears them.
     */
    private ArrayList<Long> pendingFileIds = new ArrayList<>();

    /**
     * Static, so every instance in the JVM shares it. Switches and destroy both clear it.
     */
    static final LookupCache<RestoreFile> fileCache = new LookupCache<>(128);

    // cache of restore file sets by file ID
    private static final LookupCache<RestoreFileSet> restoreSetCache = new LookupCache<>(128);

    // maps file IDs to output file names
    public OutputFileNameCache cacheIndex = new OutputFileNameCache(this);

    // the writers of a file take its lock in turn
    final KeyedLocks<Long> fileLocks = new KeyedLocks<>();

    public LocalRestoreFileSetV2(RestoreFileSetFactory fileFactory, RestoreContext restoreContext)
        throws CloudException, InterruptedException, SQLException
    {
        // The task count comes from defaultTaskCount, and the last argument is the job's request
        // count option.
        super(restoreContext, defaultTaskCount(), 4, 4, restoreContext.getJob().options.getRequestCount());

        this.fileFactory = fileFactory;

        // Built before the first switchRemoteBDB, which replaces it with a fresh tracker anyway.
        restoreTracker = new LocalBlockRestoreManager(this);

        restoreSet = restoreContext.getJob().restoreJob;

        // this.remoteBdb is still null here, so this first switch skips the reset branch and only
        // binds the storage, index key and tracker.
        switchRemoteBDB(RestoreFileHelper.getRemoteBDB(restoreSet, null));

        // Must ensure restore temp working directory exist
        File restoreTempWorkingDir = restoreSet.getTempWorkingDir();
        FileUtil.ensureDirExistence(restoreTempWorkingDir);

        // Probes with a file named "temp" in the temp working directory. The result only decides
        // the debug message below.
        randomAccessSupported = FileUtil.isSupportExtendFileSize(new File(restoreTempWorkingDir, "temp").getAbsolutePath());
        if(randomAccessSupported == false)
        {
            logDebug("User does not have privilege to restore file using RandomAccess. To speed up restore, please use Administrator to run");
        }
        logDebug("Max cached buffered RandomAccessFile: " + defaultBufferSize());
    }

    @Override protected boolean isFileIncluded(RestoreFileEntry backupFile) { return context.getJob().restoreJob.isSelected(backupFile); }

    @Override
    protected RestoreFileSet createRestoreFileSet(RestoreFile sourceFile)
    {
        long fileId = sourceFile.getFileID();
        // An ID of -1 goes straight to the factory, bypassing the cache and the lookup by ID.
        if(fileId == -1)
        {
            return fileFactory.create(sourceFile);
        }

        return getOrLoadFile(sourceFile.getIndexKey(), fileId, sourceFile.isSharedBlock());
    }

    public void restoreToFileSet(RestoreFile backupFile) throws Exception
    {
        super.doRestore(backupFile);
    }

    /**
     * Returning true sends doRestore to the parent's restore. This class always returns false; a
     * subclass may override it.
     */
    protected boolean getDownloadFileSet(RestoreFile backupFile) { return false; }

    @Override
    public void doRestore(RestoreFile backupFile) throws Exception
    {
        // Only IFDv3 files that are not directories take the block-task path. Everything else goes
        // to the parent's doRestore.
        if(!backupFile.isIFDv3() || backupFile.isDir() || getDownloadFileSet(backupFile))
        {
            super.doRestore(backupFile);
            return;
        }

        readLock.lock();
        try
        {
            // A destroyed instance rejects new restores with a RuntimeException.
            if(destroyed) throw new RuntimeException("[LocalRestoreFileSetV2.doRestore] This instance is already destroy.");

            // When the owner is inactive the tracker is cancelled, but the steps below still run
            // for this file.
            if(!isOwnerActive()) restoreTracker.cancelRestore();

            // The bound remote BDB is switched per file only for sub-index or multiple-host backup
            // sets. A switch resets the tracker, the block IDs and the caches.
            if(restoreSet.getCloudRemoteBDB().isBSetOfSubIndexType() || restoreSet.getCloudRemoteBDB().isMultipleHostBackupSet())
            {
                // Switch to the file's own remote BDB when its index key differs
                if(!backupFile.getIndexKey().equals(indexKey)) switchRemoteBDB(getRemoteBDB((BackupFileObject)backupFile));
            }
            String backupJob = context.getJob().restoreJob.getBackupJob();
            boolean cloudFlag = context.getJob().isCloudRestore();
            FileRestoreTask task;
            if(backupFile.isSharedBlock())
            {
                Long blockId = backupFile.getBlockID();
                // A shared block already queued is skipped without a new task. A null block ID
                // always gets a task.
                // Recorded here, before the task is built, so later files with this block return early.
                if(blockId != null && !restoredBlockIds.add(blockId)) return;

                // The restore session sets no chunk listing options (null): the listing defaults apply.
                task = new SharedBlockFileRestoreTask(backupFile, restoreTracker, cloudBasic, backupJob, cloudFlag, null);
            }
            else
            {
                // When the tracker refuses the file, it is skipped with no task.
                if(!restoreTracker.startRestore(backupFile.getIndexKey(), backupFile.getFileID(), backupFile.isSharedBlock())) return;

                task = new FileRestoreTask(backupFile, restoreTracker, cloudBasic, backupJob, cloudFlag, null);
            }

            // The task is named "BlockFileRestoreTask" followed by the file's full path.
            RestoreTaskPool.submit(task, "BlockFileRestoreTask" + backupFile.getFullPath());
        }
        finally
        {
            readLock.unlock();
        }
    }

    /** Also counts the block restore tasks in the pool, checked first since they feed the executors. */
    @Override
    public boolean isIdle()
    {
        return RestoreTaskPool.isIdle() && super.isIdle();
    }

    @Override
    public void destroy()
    {
        // The parent is destroyed first and the file locks closed next, before any of the cleanup
        // below.
        super.destroy();
        fileLocks.close();
        // A throwable from any step skips the remaining clears, and its stack trace is printed
        // only in debug mode.
        try
        {
            RestoreTaskPool.stopTasks(this);

            cloudBasic.removeStore("tmpStore");
            restoreTracker.clear();
            restoredBlockIds.clear();
            pendingFileIds.clear();
            // These caches are static, so clearing them here also empties them for every other
            // instance in the JVM.
            fileCache.clear();
            restoreSetCache.clear();
            cacheIndex.clear();
        }
        catch(Throwable t)
        {
            if(isDebugOn()) t.printStackTrace();
        }
    }

    @Override
    protected RestoreOutput createOutputWriter(RestoreFileInfo restoreFileInfo)
    {
        // EFS files get a dedicated output, with a separate kind for shared blocks. All other
        // files use createOutputFor.
        if(BackupFileLocal.isEFSFile(restoreFileInfo.getFileSystemObjectType()))
        {
            if(restoreFileInfo.isSharedBlock())
            {
                return new EfsSharedBlockOutput(outputFactory, restoreFileInfo);
            }
            else
            {
                return new EfsOutput(outputFactory, restoreFileInfo);
            }
        }
        return createOutputFor(restoreFileInfo);
    }

    public void addPendingFileId(long fileId)
    {
        // An ID added here takes effect at the next switchRemoteBDB, which marks it restored in
        // the new tracker.
        pendingFileIds.add(fileId);
    }

    @Override
    protected AbstractSource createChunkSource(final RestoreFile srcFile)
    {
        // The anonymous group reads an empty bak file as a ZeroSource and any other bak file as a
        // BakFileSource with the job's source options. Storage is chosen per source file.
        return new ChunkedBakFileGroup(sourceFactory, getCloudStorage((BackupFileObject)srcFile), srcFile)
        {
            protected AbstractSource newSourceTask(BakFileRecord bakFile, RestoreFile sourceFile, ArrayList<BakFileExtension> extensions)
            {
                if(bakFile.isEmpty())
                {
                    return new ZeroSource(sourceFactory, getCloudStorage((BackupFileObject)sourceFile), bakFile);
                }
                return new BakFileSource(sourceFactory, getCloudStorage((BackupFileObject)sourceFile), bakFile, extensions, LocalRestoreFileSetV2.this.context.sourceOptions);
            }

        };
    }

    /**
     * Makes the same choice as the override inside createChunkSource, but on this class.
     */
    protected AbstractSource newSourceTask(BakFileRecord bakFile, RestoreFile sourceFile, ArrayList<BakFileExtension> extensions)
    {
        if(bakFile.isEmpty())
        {
            return new ZeroSource(sourceFactory, getCloudStorage((BackupFileObject)sourceFile), bakFile);
        }
        return new BakFileSource(sourceFactory, getCloudStorage((BackupFileObject)sourceFile), bakFile, extensions, context.sourceOptions);
    }

    // Resets the restore state and binds to the given remote BDB
    private synchronized void switchRemoteBDB(RemoteBDB.Cloud remoteBdb)
        throws CloudException, InterruptedException, SQLException
    {
        // Runs only when a BDB is already bound. It stops this instance's pool tasks, clears the
        // tracker and block IDs, destroys the old BDB only if it is a child, and clears the
        // caches.
        if(this.remoteBdb != null)
        {
            RestoreTaskPool.stopTasks(this);
            restoreTracker.clear();
            restoredBlockIds.clear();
            if(this.remoteBdb.isChild())
            {
                this.remoteBdb.destroy(false);
            }
            fileCache.clear();
            restoreSetCache.clear();
            cacheIndex.clear();
        }

        // Each binding gets a fresh tracker, and the pending IDs are marked restored in it so
        // those files are not restored again.
        restoreTracker = new LocalBlockRestoreManager(this);
        for(long fileId : pendingFileIds)
        {
            restoreTracker.markRestored(fileId);
        }
        cacheIndex = new OutputFileNameCache(this);

        cloudBasic = (CloudStorage) remoteBdb.getCloudBasic();
        remoteBdb.prepareForLocalRestore();

        indexKey = remoteBdb.getIndexKey();
        // Keeps indexKey non-null.
        if(indexKey == null) indexKey = "";

        // Assigned last, so the next switch tears down this BDB.
        this.remoteBdb = remoteBdb;
    }

    protected boolean tryRestoreFile(String indexKey, long fileId, boolean isSharedBlock)
        throws Exception
    {
        // Returns false for a file already restored. A missing file set is marked restored and
        // also returns false. An existing one has its output file name cached, then returns true.
        if(restoreTracker.isRestored(fileId)) return false;
        RestoreFileSet srcFile  = getOrLoadFile(indexKey, fileId, isSharedBlock);
        if(srcFile.exists() == false)
        {
            restoreTracker.markRestored(fileId);
            return false;
        }
        else
        {
            cacheIndex.put(fileId, srcFile.getOutputFile().getName());
        }

        return true;
    }

    /**
     * Shared-block files skip the cache and are reloaded on every call. The cache is shared by the
     * restores of this JVM, so a key is the index key with the file ID.
     */
    protected RestoreFileSet getOrLoadFile(String indexKey, long fileId, boolean isSharedBlock)
    {
        RestoreFileSet srcFile = null;
        if(!isSharedBlock && restoreSetCache != null)
        {
            // The key joins index key and file ID; for example, index key K and file ID 42 give
            // "K/42".
            srcFile = restoreSetCache.get(indexKey + "/" + fileId);
        }
        if(srcFile == null)
        {
            RestoreFile backupFile = getRestoreFileById(cloudBasic, indexKey, fileId);
            srcFile = fileFactory.create(backupFile);

            if(!isSharedBlock && restoreSetCache != null) restoreSetCache.put(indexKey + "/" + fileId, srcFile);
        }
        return srcFile;
    }

    protected static int defaultTaskCount()
    {
        // A positive maxBakFileTasks overrides the computed count.
        if(maxBakFileTasks > 0) return maxBakFileTasks;

        int minTask = 2;
        int maxTask = SystemInfo.LOW_RESOURCE_MODE ? 4 : 8;
        // Takes half the processors, clamped to 2..8, or 2..4 in low-resource mode. For example,
        // 12 processors give 6 (4 in low-resource mode), and 2 processors give 2.
        return Math.min(Math.max(minTask, SystemInfo.getNumberOfProcessors() / 2), maxTask);
    }

    protected static int defaultBufferSize()
    {
        // Only logged by the constructor here.
        return SystemInfo.LOW_RESOURCE_MODE ? 512 : 2048;
    }

    /**
     * Temporary-table row that maps a file ID to an output file name, sorted by ascending file ID.
     */
    @SortKey(columns = "lFileID", orders = SortOrder.ASCEND)
    public static class OutputFileNameRow implements TableRow
    {
        @TableColumn private long lFileID;
        @TableColumn String   sName;

        public OutputFileNameRow()
        {
        }

        public OutputFileNameRow(long lFileID)
        {
            // The name stays null. compareTo looks only at the ID, so this row compares equal to
            // any row with the same ID.
            this.lFileID   = lFileID;
        }

        public OutputFileNameRow(long lFileID, String sName)
        {
            this.lFileID = lFileID;
            this.sName = sName;
        }

        public int compareByFileId(OutputFileNameRow o)
        {
            return Long.compare(this.lFileID, o.lFileID);
        }

        @Override
        public int compareTo(Object o)
        {
            // Any other row type fails the cast with a ClassCastException.
            return compareByFileId((OutputFileNameRow)o);
        }
    }
}
