/*
 * Restores backed-up files and keeps track of each file's state while it is written. doRestore
 * sends each file one of four ways: to a ChunkedFileRestoreTask, to a restore file set running on
 * restoreSetExecutor, through its BAK file for IFDv3 shared blocks, or to restorePureV2Block for
 * other shared blocks. The tasks then call back into isRelated, isContinueWithCorruption,
 * openStream and closeStream. Those callbacks share a temporary table with one row per file,
 * holding its temp file, sizes, status and prompt flags, and guard it with fileInfoLock. A second
 * table records which BAK files have been queued. A read-write lock lets restore calls run side by
 * side but makes destroy wait for them, and after destroy the locked methods return early or
 * throw.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.bfs.BackupDataSource;
import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileObject;
import com.ixdaria.afc.bfs.BakFile;
import com.ixdaria.afc.bfs.BackupFileStream;
import com.ixdaria.afc.bfs.BakFileInfo;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.FileChunkIterator;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.RestorePath;
import com.ixdaria.afc.bfs.cloud.CloudException;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.afc.bfs.cloud.CloudStorageException;
import com.ixdaria.afc.db.tmp.TableIterator;
import com.ixdaria.afc.db.tmp.TemporaryTable;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.afc.util.TaskExecutor;
import com.ixdaria.cloudbacko.ErrorFormatter;
import com.ixdaria.cloudbacko.RestoreCacheManager;
import com.ixdaria.obx.core.CoreMessages;
import com.ixdaria.obx.core.Throttle;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreChunkFileSet;
import com.ixdaria.obx.core.restore.file.FileSizeUtil;
import com.ixdaria.obx.core.restore.file.RestoreFileHelper;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.core.restore.file.RestoreProgressManager;
import com.ixdaria.obx.core.restore.file.RestoreStatistic;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheHandle;
import com.ixdaria.obx.core.restore.file.cdc.cache.LookupCache;
import com.ixdaria.obx.core.restore.file.cdc.output.DirectWriteOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.FileOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.OutputLimiter;
import com.ixdaria.obx.core.restore.file.cdc.output.OutputSpec;
import com.ixdaria.obx.core.restore.file.cdc.output.PartialFileHelper;
import com.ixdaria.obx.core.restore.file.cdc.output.PartialOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.SharedBlockOutput;
import com.ixdaria.obx.core.restore.file.cdc.output.WriteTask;
import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;
import com.ixdaria.obx.core.restore.file.cdc.source.CloudSource;
import com.ixdaria.obx.core.restore.file.cdc.source.V2FileSource;
import com.ixdaria.obx.core.restore.file.cdc.source.ZeroSource;

import lombok.SneakyThrows;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.sql.SQLException;
import java.util.Collections;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base class of the restore handlers. Subclasses decide which files are included,
 * how a restore file set is created and how each file is written out.
 */
public abstract class AbstractRestoreFileSet
{
    /**
     * Test switches are read once when the class loads and are true only when their system
     * property is the text true, in any case; testSkipRead makes isSourceReadAllowed return false,
     * and the constructor logs when either is on.
     */
    public static final boolean testSkipRead = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.testMode.skipRead"));
    public static final boolean testSkipWrite = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.testMode.skipWrite"));

    public static final boolean verifyOutput = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.verify.output"));

    /**
     * Turns on stack-trace printing and debug logging in this class, and is passed to
     * ErrorFormatter.format whenever an error message is built.
     */
    private static final boolean debugOn = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.debugOn"));
    /**
     * When true, getBakFileCache asks the pool for a cache for every source, not just for sources
     * whose shouldUseCache agrees.
     */
    private static final boolean cacheOn = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.cacheOn"));

    /**
     * When true, needsRestore reports every file as needing a restore, even when its output is up
     * to date.
     */
    private static final boolean fileBaseOn = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.fileBaseOn"));

    /**
     * Raw text for the size of backupFileInfoCache; the static block parses it, and a non-numeric
     * or non-positive value keeps the default of 4096.
     */
    private static final String cacheSizeProperty = System.getProperty("com.ixdaria.obx.core.restore.file.cdc.RestoreFileSetV2.bfinfo.cache.size");

    /**
     * When true, the constructor makes no RestoreCacheManager, so doRestore sends ordinary files
     * to ChunkedFileRestoreTask instead of a restore file set.
     */
    private static final boolean cacheStreamOff = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.cachestreamOff"));

	/**
	 * Parsed into maxBakFileTasks by the static block; only a value above zero replaces the
	 * default of -1.
	 */
	private static final String maxBakFileTasksProperty = System.getProperty("RestoreFileSetV2.maxBakFileConcurrentTasks");

	/**
	 * Given in seconds; the static block multiplies it by 1000, so 600 becomes
	 * restoreMaxWaitMillis of 600000.
	 */
	private static final String restoreMaxWaitProperty = System.getProperty("RestoreFileSetV2.restoreFileMaxWaitTime");
    
    public static final boolean restoreCompleteDebug = "true".equalsIgnoreCase(System.getProperty("RestoreFileSetV2.restoreComplete.debug"));

    private static final int defaultConcurrency = SystemInfo.isLowResource ? 2 : 4;

    /**
     * createPartialFile puts partial files in this subfolder of the working folder when the output
     * names no temp folder of its own, and isTempFileExist refuses any path that lacks the
     * extension.
     */
    private final String tempDirName = "_partial";
    private final String partialExtension = ".partial";

    /**
     * fileInfoLock guards fileInfoTable and outputStreams, and bakFileInfoLock guards
     * bakFileInfoTable; both are taken inside the read lock, except in destroy, which takes them
     * under the write lock.
     */
    private final Object fileInfoLock = new Object();
    private final Object bakFileInfoLock = new Object();
    private final Object unusedLock = new Object();

    /**
     * Every restore entry point and callback takes the read lock and then checks destroyed. Only
     * destroy takes the write lock, so it waits for calls in progress and blocks new ones until
     * the flag is set.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    protected final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    /**
     * Default size of backupFileInfoCache, which is static and therefore shared by every instance.
     */
    private static int cacheSize = 4096;

    /**
     * Holds one row per non-shared-block file being written: path, backup job, temp file, bytes
     * read, bytes restored, expected size, progress statistic, sequence flag, status, report and
     * two prompt flags. Status 2 is written for skips and errors, 1 once the restored size reaches
     * the expected size, and 0 otherwise.
     */
    private TemporaryTable<TableFileInfo> fileInfoTable = null;
    /**
     * Names of BAK sources already queued, so that doBakFileRestore queues each one at most once
     * per instance.
     */
    private TemporaryTable<TableBakFileInfo> bakFileInfoTable = null;

    /**
     * bakFileExecutor runs queued BAK file tasks and chunkExecutor runs chunked file tasks.
     * directWriteExecutor runs the write tasks of outputs, and restoreSetExecutor is handed to
     * each restore file set.
     */
    protected TaskExecutor bakFileExecutor = null;
    protected TaskExecutor chunkExecutor = null;
    private TaskExecutor directWriteExecutor = null;
    private TaskExecutor restoreSetExecutor = null;
    
    /**
     * Counter for the names of partial files. It only increases, and createPartialFile also skips
     * any name already on disk.
     */
    private long partialFileSeq = 0L;

    /**
     * Set once, under the write lock, by destroy; readers check it only after taking the read
     * lock.
     */
    protected volatile boolean destroyed = false;
    /**
     * Pool of open outputs for non-shared-block files, keyed by path and backup job; openStream
     * takes from it and closeStream releases and removes entries.
     */
    private OutputLimiter outputStreams;
    /**
     * Each bridge wraps this instance for one kind of worker: chunk tasks, BAK file tasks, sources
     * and outputs.
     */
    private FileSetBridge chunkTaskFactory = new FileSetBridge(this);
    private SourceBridge bakTaskFactory = new SourceBridge(this);
    protected SourceFactory sourceFactory = new SourceFactory(this);
    protected OutputBridge outputFactory = new OutputBridge(this);
    protected RestoreContext context;
    /**
     * Null when cacheStreamOff is set. Otherwise it is given to the restore file sets of IFDv3
     * files and destroyed along with this instance.
     */
    private RestoreCacheManager cacheManager;

    /**
     * Stopped together with the executors in shutdownExecutors.
     */
    protected final Throttle throttle = new Throttle(1000L, 60, debugOn);

    protected static int maxBakFileTasks = -1;

    /**
     * Default is one day: 24 * 60 * 60 * 1000 = 86400000 ms.
     */
    protected static int restoreMaxWaitMillis = 24 * 60 * 60 * 1000;

    /**
     * Both caches are static, so every instance shares them, and destroy on any instance clears
     * them for all.
     */
    private static final LookupCache<BakFile> backupFileInfoCache;
    private static final LookupCache<RestoreFile> restoreFileCache;

    /**
     * Each property is parsed on its own. A bad number is ignored, printed only in debug mode, and
     * leaves its default in place.
     */
    static 
    {
        if (cacheSizeProperty != null)
        {
            try
            {
                int cap = Integer.parseInt(cacheSizeProperty);
                if (cap > 0)
                {
                    cacheSize = cap;
                }
            }
            catch (NumberFormatException e)
            {
                if (debugOn)
                {
                    e.printStackTrace();
                }
            }
        }

        if (maxBakFileTasksProperty != null)
        {
            try
            {
                int max = Integer.parseInt(maxBakFileTasksProperty);
                if (max > 0)
                {
                    maxBakFileTasks = max;
                }
            }
            catch (NumberFormatException e)
            {
                if (debugOn)
                {
                    e.printStackTrace();
                }
            }
        }

        if (restoreMaxWaitProperty != null)
        {
            try
            {
                int max = Integer.parseInt(restoreMaxWaitProperty);
                if (max > 0)
                {
                    restoreMaxWaitMillis = 1000 * max;
                }
            }
            catch (NumberFormatException e)
            {
                if (debugOn)
                {
                    e.printStackTrace();
                }
            }
        }
        
        if (debugOn)
        {
            System.out.println("[RestoreFileSetV2] Backup File Info cache size: " + cacheSize);
            System.out.println("[RestoreFileSetV2] Max BAK file concurrent tasks: " + maxBakFileTasks);
            System.out.println("[RestoreFileSetV2] Restore File Max Wait Time: " + restoreMaxWaitMillis + "ms");
        }

        // The BakFile cache uses the configured size, while the RestoreFile cache is fixed at
        // 4096.
        backupFileInfoCache = new LookupCache<BakFile>(cacheSize);
        restoreFileCache = new LookupCache<RestoreFile>(4096);
    }

    /**
     * Uses four threads each for BAK files, chunks and direct writes, and as many restore-set
     * threads as the owner's download executor has.
     */
    public AbstractRestoreFileSet(RestoreContext context)
    {
        this(context, 4, 4, 4, context.owner.downloadExecutor.getThreadCount());
    }

    public AbstractRestoreFileSet(RestoreContext context, int bakFileThreads, int chunkThreads,
        int directWriteThreads, int restoreSetThreads)
    {
        this.context = context;

        // Both tables live in the context's temporary table database for the life of this instance
        // and are dropped in destroy.
        this.fileInfoTable = new TemporaryTable<TableFileInfo>(this.context.tempTableDb,
            TableFileInfo.class, true, 32);
        this.bakFileInfoTable = new TemporaryTable<TableBakFileInfo>(this.context.tempTableDb,
            TableBakFileInfo.class, true, 32);

        this.bakFileExecutor = new TaskExecutor(bakFileThreads);
        this.chunkExecutor = new TaskExecutor(chunkThreads);
        this.directWriteExecutor = new TaskExecutor(directWriteThreads);
        this.restoreSetExecutor = new TaskExecutor(restoreSetThreads);

        // The limiter calls back here to build an output for a file and to make its partial file
        // under the restore job's temp working folder.
        this.outputStreams = new OutputLimiter(100)
        {
            @Override
            protected RestoreOutput newOutput(RestoreFile bfInfo)
            {
                return AbstractRestoreFileSet.this.createOutput(bfInfo);
            }

            @Override
            protected File newTempFile(PartialOutput output)
            {
                return createPartialFile(output,
                    AbstractRestoreFileSet.this.context.owner.restoreJob.getTempWorkingDir());
            }
        };

        if (AbstractRestoreFileSet.cacheStreamOff)
        {
            this.cacheManager = null;
        }
        else
        {
            // The cache manager is given a RestoreRecordFilter over this instance and the owner,
            // and uses the settings' temp working folder.
            this.cacheManager = new RestoreCacheManager(this.context.owner.settings.getTempWorkingDir(), null, new RestoreRecordFilter(this), this.context.getOwner(), true);
        }

        if (testSkipRead)
        {
            logInfo("Test mode is running (SKIP reading from source)...");
        }

        if (testSkipWrite)
        {
            logInfo("Test mode is running (SKIP writing to output)...");
        }

        logDebug("Max concurrent BAK file restore tasks: " + bakFileThreads);
    }

    /**
     * Adds up the active counts of the four executors and of the owner's download executor; the
     * instance is idle only when the sum is zero.
     */
    public boolean isIdle()
    {
        return (restoreSetExecutor.getActiveCount() + bakFileExecutor.getActiveCount() + chunkExecutor.getActiveCount()
            + directWriteExecutor.getActiveCount() + context.getOwner().downloadExecutor.getActiveCount()) == 0;
    }

    /**
     * Polls once a second with no time limit, so it returns only once isIdle holds.
     */
    public void waitUntilIdle()
    {
        Sleeper wait = new Sleeper();
        while (!isIdle())
        {
            wait.sleep(1000L);
        }
    }

    /**
     * Shuts each executor down gracefully without interrupting its threads, then stops the
     * throttle; the owner's download executor keeps running.
     */
    private void shutdownExecutors()
    {
        boolean graceful = true, interrupt = false;

        this.restoreSetExecutor.shutdown(graceful, interrupt);
        this.bakFileExecutor.shutdown(graceful, interrupt);
        this.chunkExecutor.shutdown(graceful, interrupt);
        this.directWriteExecutor.shutdown(graceful, interrupt);

        this.throttle.stop(graceful);
    }

    /**
     * Shuts the executors and waits until idle. Under the write lock it then drops the BAK table,
     * closes all pooled outputs, deletes leftover partial files and drops the file table. It then
     * clears the shared caches and destroys the cache manager. A second call finds destroyed set
     * and returns. Errors from the table and output steps are swallowed and printed only in debug
     * mode, so the later steps still run.
     */
    public void destroy()
    {
        shutdownExecutors();

        // Waiting happens before the write lock is taken. Running tasks take the read lock, so
        // they would block behind the write lock while destroy waited for them.
        waitUntilIdle();

        this.writeLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }
            destroyed = true;

            try
            {
                synchronized (bakFileInfoLock)
                {
                    bakFileInfoTable.drop();
                }
            }
            catch (Throwable ignore)
            {
                if (isDebugOn())
                {
                    ignore.printStackTrace();
                }
            }

            try
            {
                synchronized (fileInfoLock)
                {
                    try
                    {
                        // Outputs are closed before the temp files are scanned, and the finally
                        // blocks make sure the scan and the table drop happen even when closing
                        // fails.
                        outputStreams.closeAll();
                    }
                    finally
                    {
                        try
                        {
                            TableIterator rsi = fileInfoTable.openIterator();
                            try
                            {
                                while (rsi.hasNext())
                                {
                                    TableFileInfo ti = (TableFileInfo) rsi.next();
                                    String path = (ti != null ? ti.getTempFilePath() : null);
                                    File f = (path != null ? new File(path) : null);
                                    if (f != null && FileUtil.exists(f))
                                    {
                                        // Rows with status 2 were already marked skipped or
                                        // failed, so their temp files are deleted without a
                                        // message. Any other leftover temp file is logged as an
                                        // error before it is deleted.
                                        if (ti.getStatus() != 2)
                                        {
                                            String s = CoreMessages.bundle.getMessage("BS_DELETE_TEMP_FILE",
                                                    this.context.owner.getUserSettings().getLocale());
                                            logError(new Exception(s + " \'" + f.getPath() + "\' (" + ti.getFilePath() + ")"));
                                        }
                                        
                                        if (isDebugOn())
                                        {
                                            logDebug("Incomplete file=" + ti.getFilePath() + ", Target size=" + ti.getExpectedFileSize() + ", Current size=" + ti.getRestoredSize() + ", Status=" + ti.getStatus() + " [" + ti.getStringStatus() + "]");
                                        }
                                        
                                        FileUtil.delete(f);
                                    }
                                }
                            }
                            finally
                            {
                                rsi.close();
                            }
                        }
                        finally
                        {
                            fileInfoTable.drop();
                        }
                    }
                }
            }
            catch (Throwable ignore)
            {
                if (isDebugOn())
                {
                    ignore.printStackTrace();
                }
            }

            // These caches are static, so clearing them here affects every other instance as well.
            if (backupFileInfoCache != null)
            {
                backupFileInfoCache.clear();
            }
            if (restoreFileCache != null)
            {
                restoreFileCache.clear();
            }
            if (this.cacheManager != null)
            {
                this.cacheManager.destroy();
            }
        }
        finally
        {
            this.writeLock.unlock();
        }
    }

    /**
     * Adds the file to the progress totals and then picks a restore path for it. The read lock is
     * held through the whole dispatch, so destroy cannot drop the tables while the file is being
     * queued. Throws once the instance is destroyed.
     */
    public void doRestore(RestoreFile file) throws Exception
    {
        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                throw new RuntimeException("[RestoreFileSetV2.doRestore] This instance is already destroy. ");
            }
            
            addProgress(file);

            // Ordinary files go to a restore file set when a cache manager exists; otherwise they
            // are queued as a chunked task on chunkExecutor.
            if (!file.isSharedBlock())
            {
                if (cacheManager != null)
                {
                    restoreToFileSet(file);
                }
                else
                {
                    if (isDebugOn())
                    {
                        logDebug("[" + hashCode() + "][RestoreFileSetV2.ChunkRestore] " + file.getFullPath() + " (" + file.getActualOrgFileSizeLong() + ")");
                    }
                    chunkExecutor.execute(new ChunkedFileRestoreTask(chunkTaskFactory, file), "[ChunkedFileRestoreTask] " + file.getFullPath());
                }
            }
            else
            {
                if (file.isIFDv3())
                {
                    // Finds the BAK file that holds this shared-block file, then builds a
                    // zero-length or cloud source over it.
                    BakFileInfo bakFileInfo = getCloudStorage((FileEntry)file).getBakFileInfo(file.getInBackupJob(), file.getFullPath(), file, false);
                    
                    AbstractSource src = createBakSource(bakFileInfo, file);
                    RestoreTarget sharedBlockRequest = null;
                    // A request is made only when sequential write is on, which this class never
                    // does. Subclasses turn it on by overriding isSequentialWriteEnabled. The
                    // file's data is the first entry of its shared block.
                    if (isSequentialWriteEnabled())
                    {
                        sharedBlockRequest = new RestoreTarget(file, new FileChunk(file.getFileID(), file.getFullPath(), 0, src.getBackupFile().nextEntry(), file.getFileChecksum()));
                    }

                    if (isDebugOn())
                    {
                        if (sharedBlockRequest != null)
                        {
                            logDebug("[" + hashCode() + "][SharedBlockRestore][SeqW] " + file.getFullPath() + " (" + file.getActualOrgFileSizeLong() + ")");
                        }
                        else
                        {
                            logDebug("[" + hashCode() + "][SharedBlockRestore] " + file.getFullPath() + " (" + file.getActualOrgFileSizeLong() + ")");
                        }
                    }
                    
                    // With no target, the BAK file is queued once for all the files it holds. With
                    // a target, it is read at once on this thread.
                    restoreBakFile(src, sharedBlockRequest);
                }
                else
                {
                    if (isDebugOn())
                    {
                        logDebug("[" + hashCode() + "][PureV2SharedBlockRestore] " + file.getFullPath() + " (" + file.getActualOrgFileSizeLong() + ")");
                    }

                    restorePureV2Block(file);
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }
    }
    
    /**
     * Subclasses return true to make needsRestore always true and to have doRestore restore an
     * IFDv3 shared-block file in sequence on the calling thread.
     */
    protected boolean isSequentialWriteEnabled()
    {
        return false;
    }

    /**
     * Prints the stack trace in debug mode. It logs the exception's message, or a formatted
     * description when the message is null or empty.
     */
    public void logError(Throwable e)
    {
        if (isDebugOn())
        {
            e.printStackTrace();
        }
        String msg = e.getMessage();
        if (msg == null || "".equals(msg))
        {
            msg = ErrorFormatter.format(e, debugOn);
        }
        this.context.owner.logger.error(msg);
    }

    public void logWarning(String msg)
    {
        this.context.owner.logger.warn(msg);
    }

    public void logInfo(String msg)
    {
        this.context.owner.logger.info(msg);
    }

    public void logDebug(String msg)
    {
        this.context.owner.logger.debug(msg);
    }

    public void logEvent(String event, String supplementaryInfo)
    {
        this.context.owner.logger.report(event, supplementaryInfo, -1);
    }

    public boolean isDebugOn()
    {
        return debugOn;
    }

    protected boolean isOwnerActive()
    {
        return this.context.owner.isRunning();
    }

    private BackupFileStream openBackupFile(CloudStorage flow,
        BackupDataSource file)
        throws CloudStorageException
    {
        return flow.openInputStream(file.getKey(), file, false);
    }

    private BackupFileStream openFileIndex(RestoreFile file,
        boolean attributeOnly)
    {
        Boolean nth = (!attributeOnly ? true : null);
        return getCloudStorage((FileEntry)file).openIndex(
            file.getIndexKey(),
            file.getFullPath(),
            file.getLongBackupJob(),
            !attributeOnly,
            nth,
            (file == null));
    }

    /**
     * The storage is chosen per file through RestoreFileHelper, using the owner's restore job.
     */
    protected CloudStorage getCloudStorage(FileEntry file)
    {
        return getCloudStorageForSet(this.context.owner.restoreJob, file);
    }

    protected static CloudStorage getCloudStorageForSet(RestoreJob restoreSet,
        FileEntry file)
    {
        return RestoreFileHelper.getCloudStorage(restoreSet, file);
    }

    protected RemoteBDB.Cloud getRemoteBDB(FileEntry file)
    {
        return getRemoteBDBForSet(this.context.owner.restoreJob, file);
    }

    protected static RemoteBDB.Cloud getRemoteBDBForSet(RestoreJob restoreSet, FileEntry file)
    {
        return RestoreFileHelper.getRemoteBDB(restoreSet, file);
    }

    protected String getBackupJob()
    {
        return this.context.owner.restoreJob.getBackupJob();
    }

    /**
     * Builds a RestoreFileEntry from the file's backup job, the restore job's backup set ID, the
     * type code and the full path, and lets the subclass decide.
     */
    private boolean matchesFilter(FileEntry file, FileChunk fileInfo)
    {
        return isFileIncluded(new RestoreFileEntry(file.getBackupJob(), this.context.owner.restoreJob.getBackupSet().getID(),
            file.getTypeCode(), file.getFullPath()));
    }

    /**
     * Used by isRelated to decide whether a file found in a shared chunk belongs to this restore.
     */
    protected abstract boolean isFileIncluded(RestoreFileEntry re);

    /**
     * May return null, which needsRestore treats as needing a restore.
     */
    protected abstract RestoreOutput createOutputWriter(RestoreFileInfo rfi);

    /**
     * May return null; createOutput then returns null and restoreToFileSet configures nothing.
     */
    protected abstract RestoreFileSet createRestoreFileSet(RestoreFile file);

    /**
     * Asks the owner to confirm, adding the error text in brackets when there is one; the answer
     * decides whether a corrupt file is kept or skipped.
     */
    protected boolean confirmIgnoreCorruptedData(String filePath,
        String errorMsg)
    {
        String msg = CoreMessages.bundle.getMessage("RESTORE_IGNORE_CORRUPTED_DATA_CONFIRM", filePath);
        if (errorMsg != null && !"".equals(errorMsg))
        {
            msg += " (" + errorMsg + ")";
        }
        return this.context.owner.requestConfirmation("ignoreFileDataCorruption", 3, new String[]
            { msg });
    }

    protected AbstractSource createChunkSource(RestoreFile file)
    {
        return new V2FileSource(this.sourceFactory, this.getCloudStorage((FileEntry)file), file);
    }

    /**
     * Zero-length BAK files get a ZeroSource. All others get a CloudSource built with the
     * context's source options.
     */
    protected AbstractSource createBakSource(
        BakFileInfo fileInfo, RestoreFile file)
    {
        if (fileInfo.isZeroLength())
        {
            return new ZeroSource(this.sourceFactory, this.getCloudStorage((FileEntry)file), fileInfo);
        }
        else
        {
            return new CloudSource(this.sourceFactory, this.getCloudStorage((FileEntry)file), fileInfo,
                this.context.sourceOptions);
        }
    }

    protected RestoreChunkFileSet createBackupFileReader()
    {
        return new RestoreChunkFileSet(this.context.owner);
    }

    /**
     * Test mode overrides the owner's readFromSource setting.
     */
    protected boolean isSourceReadAllowed()
    {
        if (testSkipRead)
        {
            return false;
        }
        return this.context.owner.readFromSource;
    }

    /**
     * Download set for one file in that file's storage; the static form does the same for any
     * restore job.
     */
    DownloadFileSet getDownloadFiles(RestoreFile file)
    {
        return DownloadFileSet.getInstance(this.getCloudStorage((FileEntry)file), file);
    }

    public static DownloadFileSet getDownloadFileSetFor(RestoreJob set, RestoreFile file,
        boolean extractLCrc)
    {
        return DownloadFileSet.getInstance(getCloudStorageForSet(set, file), file);
    }

    /**
     * True only for a file that ends with the partial extension, exists on disk, and is the temp
     * path of some row in fileInfoTable, found by scanning the rows one by one. A destroyed
     * instance answers false, and a failed table access becomes a RuntimeException.
     */
    private boolean isTempFileExist(File file)
    {
        if (!file.getAbsolutePath().endsWith(partialExtension))
        {
            return false;
        }

        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                        "[RestoreFileSetV2.isTempFileExist] This instance already destroy before the access to \'" +
                        file.getAbsolutePath() + "\'");
                }
                return false;
            }

            // The disk check and the scan run under fileInfoLock, so the callbacks that write rows
            // cannot change the table during the scan.
            synchronized (fileInfoLock)
            {
                if (!FileUtil.exists(file))
                {
                    return false;
                }

                try
                {
                    TableIterator rsi = fileInfoTable.openIterator();
                    try
                    {
                        String path = file.getAbsolutePath();
                        while (rsi.hasNext())
                        {
                            TableFileInfo ti = (TableFileInfo) rsi.next();
                            if (path.equals(ti.getTempFilePath()))
                            {
                                return true;
                            }
                        }
                    }
                    finally
                    {
                        rsi.close();
                    }
                }
                catch (IllegalStateException e)
                {
                    String msg = "[RestoreFileSetV2.isTempFileExist] Fail to access temp table for \'" +
                            file.getAbsolutePath() + "\'. Reason=" + ErrorFormatter.format(e, debugOn);
                    throw new RuntimeException(msg, e);
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }

        return false;
    }

    /**
     * Deletes a partial file of this file set; false when the file is none of its recorded partial
     * files.
     */
    boolean destroyTempFile(File file)
    {
        // Because && short-circuits, nothing is deleted unless isTempFileExist confirms that the
        // file belongs to this set.
        return isTempFileExist(file) && FileUtil.delete(file);
    }

    /**
     * Makes the folder of the file's output before its first write.
     */
    void ensureWriterReady(RestoreFileInfo info)
    {
        // Nothing is made when the file has no restore file set or the folder already exists.
        RestoreFileSet rfs = info.getRestoreFileSet();
        File dir = (rfs != null ? rfs.getOutputFile().getParentFile() : null);
        if (dir != null && !FileUtil.exists(dir))
        {
            FileUtil.mkdirs(dir);
        }
    }

    /**
     * Where the file is restored to, taken from its restore file set (no target when the subclass
     * gives none); the file's record is not read again.
     */
    RestorePath getRestorePathWithoutReload(RestoreFile file, boolean isAvailableRef)
    {
        // A new restore file set is built on each call just to read its output file.
        RestoreFileSet rfs = createRestoreFileSet(file);
        return new RestorePath(file, rfs != null ? rfs.getOutputFile() : null);
    }

    /**
     * With no target, the source name is recorded in bakFileInfoTable, and the task is queued on
     * bakFileExecutor only the first time that name is seen. With a target, nothing is recorded
     * and the task runs at once on the caller's thread. A cache is asked for in chunked mode only
     * when there is a target.
     */
    private void doBakFileRestore(AbstractSource src, final RestoreTarget req) throws Exception
    {
        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                            "[RestoreFileSetV2.doBakFileRestore] This instance already destroy before the access to \'" +
                            src.getSourceName() + "\'");
                }
                return;
            }

            synchronized (bakFileInfoLock)
            {            	
            	String file = src.getSourceName();
            	if (req == null)
            	{
            		TableBakFileInfo tempFile = new TableBakFileInfo(file);
            		TableBakFileInfo existFile = bakFileInfoTable.find(tempFile);
            		if (existFile != null)
            		{
            			return;
            		}
            		
            		bakFileInfoTable.insert(tempFile);
            	}
                
                // The task is built and, for a targeted request, also run inside bakFileInfoLock.
                // The whole read therefore holds that lock, and other BAK requests wait for it.
                BakFileRestoreTask task =
                    new BakFileRestoreTask(this.bakTaskFactory, src, req, this.getBakFileCache(src, req != null),
                        backupFileInfoCache, restoreFileCache);

                if (req == null)
                {
                	bakFileExecutor.execute(task, "[BakFileRestoreTask] " + file);
                }
                else
                {
                    task.run();
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }
    }

    private void restoreBakFile(AbstractSource src, RestoreTarget req)
        throws Exception
    {
        doBakFileRestore(src, req);
    }

    /**
     * Restores one file in sequence from a BAK source; without a target it falls back to the
     * queued path. With a target it makes sure the file has an in-sequence row, stops early when
     * the row is done, then runs the task on this thread with a cache taken in non-chunked mode.
     */
    final void doChunkedBakFileRestore(AbstractSource src,
        RestoreTarget req)
        throws Exception
    {
        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                        "[RestoreFileSetV2.doChunkedBakFileRestore] This instance already destroy before the access to \'" +
                        src.getSourceName() + "\'");
                }
                return;
            }

            if (req == null)
            {
                doBakFileRestore(src, null);
            }
            else
            {
                RestoreFile file = req.getFile();
                try
                {
                    synchronized (fileInfoLock)
                    {
                        TableFileInfo ti = fileInfoTable.find(new TableFileInfo(file));
                        if (ti == null)
                        {
                            // A file seen for the first time gets a row with status 0 and the
                            // report StartRestoreInSeq.
                            fileInfoTable.insert(new TableFileInfo(file, null, null, true, 0,
                                "StartRestoreInSeq", true, true));
                        }
                        else if (!ti.isInProgress() || ti.getRestoredSize() >= ti.getExpectedFileSize())
                        {
                            return;
                        }
                        else
                        {
                            // A file that was being written out of sequence loses its temp file,
                            // and its row switches to in-sequence with status 0 so the sequential
                            // pass takes it over. The current size is set to -1 so the file starts
                            // again from zero.
                            if (!ti.isSequenceWrite())
                            {
                                String path = ti.getTempFilePath();
                                if (path != null && !"".equals(path))
                                {
                                    FileUtil.delete(new File(path));
                                }
                                fileInfoTable.update(ti, new TableFileInfo(ti.getFilePath(), ti.getBackupByJob(), ti.getTempFilePath(),
                                    0L, -1L, ti.getExpectedFileSize(), ti.getStatistic(), true, 0, "ModifyRestoreInSeq", ti
                                    .isPromptReadyToRestore(), ti.isPromptCorruption()));
                            }
                        }
                    }

                    // Runs on the caller's thread after fileInfoLock is released, so other
                    // callbacks can update rows while this file is read.
                    new BakFileRestoreTask(this.bakTaskFactory, src, req,
                                               this.getBakFileCache(src, false), backupFileInfoCache, restoreFileCache).run();
                }
                catch (SQLException e)
                {
                    String msg = "[RestoreFileSetV2.doChunkedBakFileRestore] Fail to access temp table for \'" +
                            file.getFullPath() + "\'. Reason=" + ErrorFormatter.format(e, debugOn);
                    throw new RuntimeException(msg, e);
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }
    }

    /**
     * A cache handle comes only from the context's pool, and only when cacheOn is set or the
     * source asks for one. The pool is given the source's name, its size, and whether it is a V2
     * file source. Null means the task runs without a cache.
     */
    private CacheHandle getBakFileCache(
        AbstractSource src, boolean chunked) throws Exception
    {
        if (this.context.cachePool != null)
        {
            if (AbstractRestoreFileSet.cacheOn || src.shouldUseCache(chunked))
                return this.context.cachePool.acquire(src.getSourceName(),
                    src.getSourceSize(), src instanceof V2FileSource);
        }
        return null;
    }
    
    public RestoreCacheManager getCacheManager()
    {
    	return this.cacheManager;
    }

    /**
     * Non-IFDv3 shared-block files go through a restore file set, like ordinary files do.
     */
    void restorePureV2Block(RestoreFile file)
    		throws Exception
    {
        restoreToFileSet(file);
    }
    
    /**
     * Wraps the file with its restore file set unless it is already wrapped. It then gives the set
     * restoreSetExecutor, plus the cache manager only for IFDv3 files. When the subclass gives no
     * set, nothing is configured.
     */
    private void restoreToFileSet(RestoreFile file) 
    		throws Exception
    {
    	RestoreFileInfo bfWrapper = null;
    	if (file instanceof RestoreFileInfo)
    	{
    		bfWrapper = (RestoreFileInfo) file;
    	}
    	else
    	{
    		bfWrapper = new RestoreFileInfo(this.context.owner, file, createRestoreFileSet(file));    		
    	}
    	
    	RestoreFileSet rfs = bfWrapper.getRestoreFileSet();
    	if (rfs != null)
    	{
    		rfs.setCacheManager(file.isIFDv3() ? this.cacheManager : null);
    		rfs.setExecutor(this.restoreSetExecutor);
    	}
    }

    @SneakyThrows
    protected RestoreFile getRestoreFileById(CloudStorage flow, String indexKey,
        long fileId)
    {
        BackupFile bf = flow.findBackupFile(indexKey, fileId, false, false);
        if (bf == null)
        {
            throw new Exception("Fail to get restore file by id \'" + fileId + "\'");
        }
        return new RestoreFile(bf);
    }

    /**
     * The file chunks that refer to a BAK entry: each file's ID and path, and the entry's offset in
     * that file (the decoded sizes of the file's chunks before it, in the order of fileChunkMap).
     */
    FileChunkIterator getFileChunks(CloudStorage flow, BakEntry entry) throws CloudException
    {
        // The subquery adds up original_length for the file's chunk rows with a lower rowid,
        // giving the entry's offset. For example, if a file's first two chunks decode to 4096 and
        // 2048 bytes, an entry in its third row starts at 6144. COALESCE makes the offset of a
        // first chunk 0. A file that uses the chunk twice yields two rows with different offsets.
        String sql = "SELECT m.file_id, d.path, f.name, (SELECT COALESCE(SUM(c2.original_length), 0) FROM fileChunkMap m2 INNER JOIN chunk c2 ON c2.id = m2.chunk_id WHERE m2.file_id = m.file_id AND m2.rowid < m.rowid)"
            + " FROM fileChunkMap m INNER JOIN file f ON f.id = m.file_id INNER JOIN dirPath d ON d.id = f.parent_id WHERE m.chunk_id = ? ORDER BY m.file_id, m.rowid";
        ArrayList<FileChunk> chunks = new ArrayList<FileChunk>();
        try (PreparedStatement ps = flow.getConnection().prepareStatement(sql))
        {
            ps.setLong(1, entry.getChunkID());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    String dir = rs.getString(2);
                    // A slash is added between folder and name only when the folder lacks one, so
                    // /data and a.txt give /data/a.txt.
                    chunks.add(new FileChunk(rs.getLong(1), (dir.endsWith("/") ? dir : dir + "/") + rs.getString(3), rs.getLong(4), entry, null));
                }
            }
        }
        catch (SQLException e)
        {
            throw new CloudException("Cannot list the files of chunk " + entry.getChunkID(), e);
        }
        // All rows are read into a list before the statement closes, so the iterator does not
        // depend on an open result set.
        return new FileChunkIterator(chunks.iterator());
    }

    /**
     * Reads the file's info with the owner's encryption key, or null when there is no encryption,
     * and throws when the ID is not found.
     */
    BakFile getBackupFileInfoById(
        CloudStorage flow, FileChunk info)
            throws Exception
    {
        BakFile bfInfo = flow.getBackupFileInfo(info.getFileID(),
            (this.context.owner.encryption != null ? this.context.owner.encryption.getKey() : null));
        if (bfInfo == null)
        {
            throw new Exception("Fail to get backup file info by id \'" + info.getFileID() + "\'");
        }
        return bfInfo;
    }

    /**
     * Tells a BAK task whether to write this file from the shared chunk. It answers false when
     * destroyed, when the row is no longer in progress, or when the file is written in sequence by
     * its own task. Otherwise it answers true when the subclass includes the file.
     */
    boolean isRelated(BackupFileObject file, FileChunk fileInfo)
    {
        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                        "[RestoreFileSetV2.isRelated] This instance already destroy before the access to \'" +
                        file.getFullPath() + "\'");
                }
                return false;
            }

            synchronized (fileInfoLock)
            {
                try
                {
                    TableFileInfo ti = fileInfoTable.find(new TableFileInfo(file));
                    if (ti != null && (!ti.isInProgress() || ti.isSequenceWrite()))
                    {
                        return false;
                    }

                    if (matchesFilter(file, fileInfo))
                    {
                        return true;
                    }

                    if (ti != null && ti.isInProgress())
                    {
                        // The file is excluded, so its in-progress row is closed with status 2 and
                        // the report RelatedButSkip, keeping its sizes.
                        fileInfoTable.update(ti, new TableFileInfo(ti.getFilePath(), ti.getBackupByJob(), ti.getTempFilePath(),
                            ti.getCompressedRestoreSize(), ti.getRestoredSize(), ti.getExpectedFileSize(), ti.getStatistic(), ti.isSequenceWrite(), 2, "RelatedButSkip", ti
                                .isPromptReadyToRestore(), ti.isPromptCorruption()));
                    }
                }
                catch (IllegalStateException e)
                {
                    String msg = "[RestoreFileSetV2.isRelated] Fail to access temp table for \'" +
                            file.getFullPath() + "\'. Reason=" + ErrorFormatter.format(e, debugOn);
                    throw new RuntimeException(msg, e);
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }

        return false;
    }

    /**
     * Decides whether to keep writing a file with corrupt data. A row no longer in progress gives
     * false, and a row whose prompt flag is off gives true without asking. Otherwise the user is
     * asked, and the answer is saved as status 0 or 2 with the prompt flag cleared. A refusal logs
     * a skip warning and takes the file out of the progress totals.
     */
    boolean isContinueWithCorruption(RestoreFile file, String reason)
    {
        this.readLock.lock();
        try
        {

            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                        "[RestoreFileSetV2.isContinueWithCorruption] This instance already destroy before the access to \'" +
                        file.getFullPath() + "\'");
                }
                return false;
            }

            synchronized (fileInfoLock)
            {
                try
                {
                    TableFileInfo actual = null, ti = new TableFileInfo(file);
                    TableFileInfo rsi = fileInfoTable.find(ti);
                    if (rsi != null)
                    {
                        actual = rsi;
                        rsi = null;
                        
                        if (!actual.isInProgress())
                        {
                            return false;
                        }
                        else if (!actual.isPromptCorruption())
                        {
                            return true;
                        }
                    }

                    boolean isContinue =
                        confirmIgnoreCorruptedData(file.getFullPath(), reason);
                    int status = (isContinue ? 0 : 2);
                    String report = ("Corrupted (" + reason + ")");

                    if (isDebugOn())
                    {
                        logDebug("Data corruption is detected for \'" + file.getFullPath() + "\'. Reason = " + reason);
                    }

                    if (actual == null)
                    {
                        // A file with no row gets one here, marked not in sequence, so a later
                        // isRelated call on it is not blocked by the sequence check.
                        fileInfoTable.insert(new TableFileInfo(file, null, null, false,
                            status, report, true, false));
                    }
                    else
                    {
                        fileInfoTable.update(actual, new TableFileInfo(actual.getFilePath(), actual
                            .getBackupByJob(), actual.getTempFilePath(), actual.getCompressedRestoreSize(), actual.getRestoredSize(), actual.getExpectedFileSize(), actual
                                .getStatistic(), actual.isSequenceWrite(), status, report, actual.isPromptReadyToRestore(), false));
                    }

                    if (isContinue)
                    {
                        return true;
                    }

                    logWarning(CoreMessages.bundle.getMessage("SKIPPED_RESTORING_THE_FILE", this.context.owner
                        .getUserSettings().getLocale(), new Object[]
                    { ti.getFilePath() }));

                    removeProgress(file, actual);
                }
                catch (IllegalStateException e)
                {
                    String msg = "[RestoreFileSetV2.isContinueWithCorruption] Fail to access temp table for \'" +
                            file.getFullPath() + "\'. Reason=" + ErrorFormatter.format(e, debugOn);
                    throw new RuntimeException(msg, e);
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }

        return false;
    }

    /**
     * Sequential write always restores. Otherwise a writer with no restore file set is asked
     * whether the output is up to date; fileBaseOn or a null writer also force a restore.
     */
    final boolean needsRestore(RestoreFile file)
    {
    	if (isSequentialWriteEnabled()) 
		{
			return true;
		}

        RestoreFileInfo bfi = new RestoreFileInfo(this.context.owner, file, null);
        RestoreOutput out = createOutputWriter(bfi);
        return (AbstractRestoreFileSet.fileBaseOn || out == null || out.isUpToDate() == false);
    }

    /**
     * Returns null when the subclass gives no restore file set for an unwrapped file, and
     * openStream treats that as a skip.
     */
    final RestoreOutput createOutput(RestoreFile file)
    {
        RestoreFileInfo bfWrapper = null;
        if (file instanceof RestoreFileInfo)
        {
            bfWrapper = (RestoreFileInfo)file;
        }
        else
        {
            RestoreFileSet rfs = createRestoreFileSet(file);
            if (rfs == null)
            {
                return null;
            }
            bfWrapper = new RestoreFileInfo(this.context.owner, file, rfs);
        }

        return createOutputWriter(bfWrapper);
    }

    /**
     * Uses the output's own temp folder, or the _partial folder under root, and makes it if
     * missing. It then takes the next sequence number whose file is not on disk. For example, with
     * 0.partial and 1.partial present and the counter at 0, it makes 2.partial and leaves the
     * counter at 3. PartialFileHelper.prepare runs on the chosen file before it is returned.
     */
    private File createPartialFile(PartialOutput out, File root)
    {
        File tempRootDir = out.getTempDir();
        if (tempRootDir == null)
        {
            tempRootDir = new File(root, tempDirName);
        }

        if (!FileUtil.exists(tempRootDir))
        {
            FileUtil.mkdirs(tempRootDir);
        }

        File tempFile;
        do
        {
            tempFile = new File(tempRootDir, String.valueOf(partialFileSeq++) + partialExtension);
        }
        while (FileUtil.exists(tempFile));

        PartialFileHelper.prepare(tempFile);
        return tempFile;
    }

    /**
     * Opens the writer for one file and records the start. Shared-block files get a new output and
     * a new partial file each time, and no row. Other files reuse the pooled output, found by path
     * and backup job, along with any temp file from their row. Returns null, writing no row, when
     * no output can be made. Returns null with status 2 when the row is no longer in progress, a
     * direct writer is not writable, or another error occurs.
     */
    protected RestoreOutput openStream(RestoreFile file)
    {
        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                        "[RestoreFileSetV2.openStream] This instance already destroy before the access to \'" +
                        file.getFullPath() + "\'");
                }
                return null;
            }

            synchronized (fileInfoLock)
            {
                boolean needsCreate = false;
                RestoreOutput out = null;
                File tempFile = null;
                boolean ok = true;
                String report = "WriteStart";

                boolean isIFD = file.isSharedBlock();
                TableFileInfo ti = new TableFileInfo(file);

                TableFileInfo actual = null;

                try
                {
                    if (isIFD)
                    {
                        needsCreate = true;
                        if ((out = createOutput(file)) == null)
                        {
                            removeProgress(file, actual);
                            return null;
                        }

                        if (out instanceof PartialOutput)
                        {
                            tempFile = createPartialFile((PartialOutput)out,
                                this.context.owner.restoreJob.getTempWorkingDir());
                            ((PartialOutput)out).setTempFile(tempFile);
                        }
                    }
                    else
                    {
                        actual = fileInfoTable.find(ti);
                        String path = (actual != null ? actual.getTempFilePath() : null);
                        if (path != null)
                        {
                            tempFile = new File(path);
                        }

                        // needsCreate is true for a file with no row or whose row has the
                        // isPromptReadyToRestore flag set. It is stored back into that flag below,
                        // so once a direct write task has started it becomes false.
                        needsCreate =
                            (actual == null || actual.isPromptReadyToRestore() == true);

                        out = this.outputStreams.open(ti.getFilePath(), ti.getBackupByJob(),
                            new OutputSpec(file, tempFile));
                        if (out == null)
                        {
                            removeProgress(file, actual);
                            return null;
                        }

                        if (out instanceof PartialOutput)
                        {
                            tempFile = ((PartialOutput)out).getTempFile();
                        }

                        if (actual != null && !actual.isInProgress())
                        {
                            ok = false;
                        }

                        // Progress saved in the row is copied into the output, so a reopened file
                        // carries on from its earlier counts.
                        RestoreStatistic progress = (actual != null ? actual.getStatistic() : null);
                        if (progress != null)
                        {
                            out.getFileInfo().getProgressUtil().progress.copyFrom(progress);
                        }
                    }

                    // A direct writer that still needs creating starts its write task now, before
                    // any data arrives; if it is not writable, the file leaves the progress totals
                    // and is reported as WriteStartButSkip.
                    if (out instanceof DirectWriteOutput && needsCreate)
                    {
                        needsCreate = false;
                        ok = out.isWritable();
                        if (ok)
                        {
                            WriteTask task = out.createWriteTask();
                            if (task != null)
                            {
                                this.directWriteExecutor.execute(task,
                                        "[DirectWriter] " + ti.getFilePath());
                            }
                        }
                        else
                        {
                            removeProgress(file, actual);
                            report = "WriteStartButSkip";
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Table errors are rethrown as RuntimeException. Any other failure is logged
                    // and recorded as WriteStartError, so the method returns null.
                    if (t instanceof SQLException)
                    {
                        String msg = "[RestoreFileSetV2.openStream] Fail to access temp table for \'" +
                                file.getFullPath() + "\'. Reason=" + ErrorFormatter.format(t, debugOn);
                        throw new RuntimeException(msg, t);
                    }

                    logError(t);

                    ok = false;
                    report = "WriteStartError (" + t.getMessage() + ")";
                }

                int status = 0;

                // A file with no row, or whose row holds a restored size of -1 after
                // doChunkedBakFileRestore switched it to sequence, starts again from zero: row
                // sizes are zeroed and the output is reset. Shared-block files have no row, so
                // they are always reset.
                boolean isReset =
                    (actual == null || actual.getRestoredSize() == -1L ? true : false);

                if (!isIFD)
                {
                    try
                    {
                        status = (ok ? 0 : 2);

                        if (actual == null)
                        {
                            // New rows store a dash when there is no temp file, and start with
                            // both sizes at zero.
                            fileInfoTable.insert(new TableFileInfo(ti.getFilePath(), ti.getBackupByJob(), (tempFile == null
                                ? "-" : tempFile.getAbsolutePath()), 0L, 0L, ti.getExpectedFileSize(), (out != null ? out
                                    .getFileInfo().getProgressUtil().progress : null), ti.isSequenceWrite(), status, report, false,
                                ti.isPromptCorruption()));
                        }
                        else if (actual.isPromptReadyToRestore() != needsCreate || actual.isInProgress() != ok || isReset)
                        {
                            fileInfoTable.update(actual, new TableFileInfo(actual.getFilePath(), actual.getBackupByJob(),
                                actual.getTempFilePath(), (isReset ? 0L : actual.getCompressedRestoreSize()), (isReset ? 0L
                                    : actual.getRestoredSize()), actual.getExpectedFileSize(), (out != null ? out.getFileInfo().getProgressUtil().progress : actual.getStatistic()),
                                actual.isSequenceWrite(), status, report, needsCreate, actual.isPromptCorruption()));
                        }
                    }
                    catch (IllegalStateException ex)
                    {
                        String msg = "[RestoreFileSetV2.openStream] Fail to access temp table for \'" +
                                file.getFullPath() + "\'. Reason=" + ErrorFormatter.format(ex, debugOn);
                        throw new RuntimeException(msg, ex);
                    }
                }

                if (!ok)
                {
                    return null;
                }

                if (isReset)
                {
                    out.reset();
                }

                return out;
            }
        }
        finally
        {
            this.readLock.unlock();
        }
    }

    /**
     * Records the end of one write. Non-shared-block outputs go back to the pool, and the row's
     * sizes grow by this call's counts unless it failed. A shared-block file must have written
     * exactly its expected size. Once a file is complete its output is removed or finished, a
     * failure is marked in its progress, and outputs other than direct writers have their write
     * task started.
     */
    protected void closeStream(RestoreFile file, BackupDataSource src, RestoreOutput out,
        Throwable t)
    {
        this.readLock.lock();
        try
        {
            if (destroyed)
            {
                if (isDebugOn())
                {
                    logDebug(
                        "[RestoreFileSetV2.closeStream] Instance already destroy before the access to \'" +
                        file.getFullPath() + "\'");
                }
                return;
            }

            synchronized (fileInfoLock)
            {
                // The source reports sizes as ints, and they are widened to long before being
                // added to the stored totals.
                final int written = src.getWrittenSize();
                final long bytesWritten = written;

                final int read = src.getReadSize();
                final long bytesRead = read;

                boolean isIFD = file.isSharedBlock();
                TableFileInfo ti = new TableFileInfo(file);

                if (!isIFD)
                {
                    this.outputStreams.release(out);

                    try
                    {
                        TableFileInfo actual = fileInfoTable.find(ti);
                        if (actual == null)
                        {
                            throw new RuntimeException("[RestoreFileSetV2.closeStream] Status of \'" + ti.getFilePath() + "\' not found");
                        }

                        // For example, a row at 6000 of 10000 bytes that now writes 4000 reaches
                        // 10000 and gets status 1, WriteCompleted. Had it written 3000, the row
                        // would hold 9000 and the method would return below with the output still
                        // in the pool.
                        long actualSize =
                            (t != null ? actual.getRestoredSize() : actual.getRestoredSize() + bytesWritten);
                        long actualRead =
                            (t != null ? actual.getCompressedRestoreSize() : actual.getCompressedRestoreSize() + bytesRead);

                        int status = actual.getStatus();
                        String report = actual.getStringStatus();

                        // An error keeps the old sizes and sets status 2. The sizes are still
                        // saved with the latest progress.
                        if (t != null)
                        {
                            status = 2;
                            report = ("WriteStopError (" + t.getMessage() + ")");
                        }
                        else if (actualSize >= actual.getExpectedFileSize())
                        {
                            status = 1;
                            report = "WriteCompleted";
                        }

                        fileInfoTable.update(actual, new TableFileInfo(actual.getFilePath(), actual.getBackupByJob(), actual
                            .getTempFilePath(), actualRead, actualSize, actual.getExpectedFileSize(), out.getFileInfo().getProgressUtil().progress,
                            actual.isSequenceWrite(), status, report, actual.isPromptReadyToRestore(), actual.isPromptCorruption()));

                        if (t == null)
                        {
                            long expectedSize = actual.getExpectedFileSize();
                            if (actualSize > expectedSize)
                            {
                                // Writing past the expected size throws after the row is saved. A
                                // short write returns early, so the output stays in the pool for
                                // the next part of the file.
                                throw new RuntimeException("[RestoreFileSetV2.closeStream] Un-expected writing fault on \'" + actual.getFilePath() +
                                    "\'. Reason = \'CurrentSize:" + actualSize + "\', ExpectedSize:" + expectedSize + "\'");
                            }
                            else if (actualSize < expectedSize)
                            {
                                return;
                            }
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        String msg = "[RestoreFileSetV2.closeStream] Fail to access temp table for \'" +
                                file.getFullPath() + "\'. Reason=" + ErrorFormatter.format(e, debugOn);
                        throw new RuntimeException(msg, e);
                    }
                }
                else
                {
                    // A shared-block file is written in one call, so this call's count must match
                    // the expected size exactly.
                    if (written != ti.getExpectedFileSize())
                    {
                        throw new RuntimeException(
                            "[RestoreFileSetV2.closeStream] Un-expected writing fault on \'" +
                            ti.getFilePath() + "\'. Reason = \'CurrentSize:" + written +
                            "\', ExpectedSize:" + ti.getExpectedFileSize() + "\'");
                    }
                }

                try
                {
                    // From here on the file is complete or failed: pooled outputs are dropped from
                    // the limiter, and shared-block outputs are finished.
                    if (!isIFD)
                    {
                        this.outputStreams.remove(ti.getFilePath(), ti.getBackupByJob());
                    }
                    else
                    {
                        out.finish();
                    }
                }
                catch (Throwable cause)
                {
                    logError(cause);
                }

                if (t != null)
                {
                    // If error occured, set progress to failed status
                    failProgress(out.getFileInfo(), t);
                }

                // Direct writers get their write task from openStream, so none is started here.
                if (out instanceof DirectWriteOutput)
                {
                    return;
                }

                try
                {
                    // Other outputs start their write task only now that all their data has
                    // arrived.
                    if (out.isWritable())
                    {
                        WriteTask task = out.createWriteTask();
                        if (task != null)
                        {
                            this.directWriteExecutor.execute(task, "[IndirectWriter] " + ti.getFilePath());
                        }
                    }
                    else if (t == null)
                    {
                        // Nothing left to write: mark the progress as complete
                        failProgress(out.getFileInfo(), null);
                    }
                }
                catch (Throwable cause)
                {
                    logError(cause);
                }
            }
        }
        finally
        {
            this.readLock.unlock();
        }
    }

    /**
     * Adds one file and its expected size to the owner's totals, unless the owner skips counting
     * or the entry is not a file. removeProgress takes those back out, together with any bytes the
     * row had already restored.
     */
    protected void addProgress(RestoreFile file)
    {
        if (this.context.owner.skipProgressCount) return;
        
    	if (file != null && file.isFile())
    	{
    		this.context.owner.progress.updateFileCount(RestoreProgressManager.CTRL.ADD, 1L);
    		this.context.owner.progress.updateSize(RestoreProgressManager.CTRL.ADD, FileSizeUtil.getExpectedFileSize(file));    		
    	}    	
    }
    
    private void completeProgress(RestoreFileInfo bfi)
    {
    	bfi.getProgressUtil().complete(true, null);
    }
    
    private void failProgress(RestoreFileInfo bfi, Throwable error)
    {
    	bfi.getProgressUtil().complete(true, error);
    }
    
    private void removeProgress(RestoreFile file, TableFileInfo tf)
    {
        this.context.owner.progress.updateFileCount(RestoreProgressManager.CTRL.REMOVE, 1L);
        this.context.owner.progress.updateSize(RestoreProgressManager.CTRL.REMOVE, FileSizeUtil.getExpectedFileSize(file));
        
        if (tf != null) this.context.owner.progress.updateRestoredSize(RestoreProgressManager.CTRL.REMOVE, tf.getRestoredSize());
    }

    /**
     * With no backup job set, every file counts as present; otherwise the storage is asked to find
     * this single file in that job.
     */
    @SneakyThrows
    protected boolean existsInBackupJob(FileEntry file) 
    {
        String backupJob = this.getBackupJob();
        if (backupJob == null || "".equals(backupJob)) 
        {
            return true;
        }
        
        return this.getCloudStorage(file).findInBackupJob(backupJob,
                                                     Collections.singletonList(file).iterator()) != null;
    }

    /**
     * Available to subclasses: shared-block files get a SharedBlockOutput and all others a
     * FileOutput, both built with this instance's output bridge.
     */
    protected final RestoreOutput createOutputFor(RestoreFileInfo bfi)
    {
        if (bfi.isSharedBlock())
        {
            return new SharedBlockOutput(this.outputFactory, bfi);
        }
        return new FileOutput(this.outputFactory, bfi);
    }
}
