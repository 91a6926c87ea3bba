/*
 * Runs a restore job. The constructor builds the shared request context from the set, destination
 * and options. run registers a listener, drives executeRestore, then reports the final status and
 * cleans up. executeRestore checks the temporary directory and whether another job holds the set,
 * can narrow the files to active databases, and starts a download tree that restoreFiles drains
 * item by item. Each dequeued item and its not-yet-seen ancestors become target files through path
 * resolution, optional version suffixes and folder remapping, and each is handed to a restorer
 * chosen by product type. The lastMessage key, which the listener updates, decides the final
 * report and log level.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangePSManager;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class RestoreFilesCmd extends BackupTask implements RestoreSettings {
    private static final String BACKUP_SET_SUFFIX = "ipc" + java.io.File.separator +
            "BackupSet";

    protected String interruptedMessage = obcRes.getMessage("USER_INTERRUPTED");
    protected RequestTask restoreContext;

    /** The same request context, under the name the decrypt tasks use. */
    protected RequestTask session;

    /**
     * Opened in initStatusLog and closed in cleanup; the event listener writes every info, warning
     * and error line into it.
     */
    protected RestoreJobLogger statusLog;
    /**
     * Set by reportStatus to "erro" or "warn" and passed to fireCompleted in cleanup; it stays
     * "info" when the job ends successfully.
     */
    protected String logLevel = "info";
    protected FileBackupOptions options;

    /**
     * Per-folder block caches, keyed by the folder's target path, created when a checked folder is
     * restored in restoreDone mode and looked up by the parent path of each later target.
     */
    private HashMap dbCache = new HashMap(4096);
    /**
     * The item path last seen by resolveRestoreFile; a repeated path gets a versioned target
     * instead of overwriting the first.
     */
    private String lastPath = "";
    /**
     * Maps a folder's original target path to its versioned path, so items under that folder
     * follow it to the new location.
     */
    private HashMap pathRemap = new HashMap();
    /**
     * The remap key that matched most recently, tried first in remapFile before the whole map is
     * scanned.
     */
    private String lastRemapKey;
    private BackupIpcThread ipcThread = null;

    protected MAPIExMessageBackupManager mapiManager;
    private String backupType;

    /**
     * Paths whose restore failed with a mailbox, database or public folder error; isSkipped drops
     * later queue entries at or under them.
     */
    private ArrayList skippedPaths = new ArrayList();
    /**
     * Counts rows written to fileCheckCache, so collectPending can call begin once every 1024
     * writes.
     */
    private volatile int writeCount = 0;
    /**
     * Remembers which item, job and checked-state combinations have already been queued, so an
     * item is restored once even when it reaches the queue more than once.
     */
    private BlockDB fileCheckCache;
    private EventListener eventListener = new RestoreEventListener(this);

    RestoreDestination destination;

    /**
     * Delegates with a null name filter.
     */
    public RestoreFilesCmd(AppConfig context, RestoreSet backupSet, String options, RestoreDestination destination,
            FileBackupOptions backupOptions, RestoreContext restoreCtx) throws com.ixdaria.afc.microsoft.MSExMessageExpt,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeFailLoadNativeDll,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeNotInstalled,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionMismatch,
            MSExchangeExpt.UnableToLoadLibrary {
        this(context, backupSet, options, destination, null, backupOptions, restoreCtx);
    }

    /**
     * Delegates with includeDeleted false and -1 for cache type, queue sort order and restore
     * flags.
     */
    public RestoreFilesCmd(AppConfig context, RestoreSet backupSet, String options, RestoreDestination destination,
            SimpleNameFilter stringFilter, FileBackupOptions backupOptions,
            RestoreContext restoreCtx) throws com.ixdaria.afc.microsoft.MSExMessageExpt,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeFailLoadNativeDll,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeNotInstalled,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionMismatch,
            MSExchangeExpt.UnableToLoadLibrary {
        this(context, backupSet, options, destination, stringFilter, false, -1, -1, -1, backupOptions, restoreCtx);
    }

    public RestoreFilesCmd(AppConfig context, RestoreSet backupSet, String options, RestoreDestination destination,
            SimpleNameFilter stringFilter, boolean includeDeleted, int cacheType,
            int queueSortOrder, int restoreFlags, FileBackupOptions backupOptions, RestoreContext restoreCtx) throws com.ixdaria.afc.microsoft.MSExMessageExpt,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeFailLoadNativeDll,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeNotInstalled,
            com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionMismatch,
            MSExchangeExpt.UnableToLoadLibrary {
        super(context);
        // A null destination becomes the default one, and a default destination reaches the
        // request context as an empty target path.
        this.destination = destination != null ? destination : new RestoreDestination();
        this.options = backupOptions;
        restoreContext = new RequestTask(context,
                backupSet, options, this.destination.isUsingDefault() ? "" : this.destination.getPath(),
                backupSet.isUsable(), backupOptions.getEncryptingKeyRequestController(),
                backupOptions.getAdvancedConfirmController(), backupOptions.getVmwareLoginDialogCtrl(),
                backupOptions.getVmwareManualShutdownDialogCtrl(),restoreCtx,
                backupOptions.isSkipExisting());
        // Both fields refer to one object, so a change made through either name is seen through
        // the other.
        session = restoreContext;
        // The option values are copied into context fields as they stand; restoreDone later
        // switches on the per-folder caches in restoreFiles, and restoreState holds the name
        // filter.
        restoreContext.restoreFlag = backupOptions.isFollowLink();
        restoreContext.restoreStarted = backupOptions.isMarshalTargetPath();
        restoreContext.restoreDone = backupOptions.isDeleteForSync();
        restoreContext.includeDeleted = includeDeleted;
        restoreContext.cacheType = cacheType;
        restoreContext.queueSortOrder = queueSortOrder;
        restoreContext.restoreFlags = restoreFlags;
        restoreContext.restoreState = stringFilter;
        initStatusLog();
        RequestSender.resetRetryDelay();
        // Sets the starting outcome that warnings, errors and stops later replace.
        markStopSuccess();

        // Read once here for createRestorer, while restoreFiles reads the product name from the
        // set again for each item.
        backupType = restoreContext.backupSet.getProductName();
        // Watches the set's ipc directory; it is created now but started only after executeRestore
        // passes its directory and skip checks.
        ipcThread = new BackupIpcThread("[Thread][BackupIpcThread]", getBackupSetDir(), "RESTORE", null);

        // The mail manager exists only for this product name, and restoreFiles calls
        // clearRestoreMap only under the same name check.
        if ("Microsoft Exchange Mail (MAPI)".equals(backupType)) {
            mapiManager = MAPIManagerFactory.createManager(restoreContext.core, restoreContext.backupSet.getJobType(),
                    restoreContext.eventSink);
        }

        // Kept in the set's own directory and committed in cleanup.
        fileCheckCache = openFileCache(restoreContext.backupSet.getDirectory(), "FileCheck");
    }

    protected void markStopSuccess() {
        restoreContext.lastMessage = "RESTORE_STOP_SUCCESS";
    }

    public static boolean isEnabled() {
        return false;
    }

    /**
     * Events fired while the job runs, including the errors caught here, pass through the sink
     * while the listener is registered. The finally block reports before cleaning up, because
     * reportStatus sets the logLevel that cleanup's fireCompleted sends, and the listener is
     * removed last so cleanup's events are still handled.
     */
    public void run() {
        restoreContext.eventSink.addListener(eventListener);
        try {
            onStart();
            executeRestore();
        } catch (DeleteException exe) {
            restoreContext.eventSink.fireWarning(exe.getMessage());
            restoreContext.eventSink.fireStatus(exe.getMessage(), "", -1);
        } catch (Exception e) {
            e.printStackTrace();
            restoreContext.eventSink.fireError(e.getMessage());
            restoreContext.eventSink.fireStatus(e.getMessage(), "", -1);
        } finally {
            reportStatus(restoreContext.lastMessage);
            cleanup();
            restoreContext.eventSink.removeListener(eventListener);
        }
    }


    public void executeRestore() throws MSExchangeExpt, MSVMExpt, ConfigException, XmlParseException,
            DeleteException, RestoreListException, ResourceException, IOException, InterruptedException{
        // Starts the request context on its own thread; cleanup's restoreContext.stop ends it.
        new Thread(restoreContext, "RestoreOption").start();

        // The set's original file list is saved because the DAG filter and restoreFiles both
        // replace it; the outer finally puts it back.
        java.util.ArrayList items = new java.util.ArrayList(restoreContext.backupSet.getFiles());

        try {
            RestoreJobLogger.archiveLogs(restoreContext.backupSet.getJobId(), context);
            // Cleared before anything runs so a stop from an earlier run does not carry over.
            restoreContext.stopped = false;
            prepareRestorePrivilege();
            restoreContext.eventSink.fireStarted("");
            String name = Platform.productName + " (" + Platform.getPlatformName() + ")";
            // The start message key depends on context.isReady(); the name combines the product
            // and platform names.
            String msg = obcRes.getMessage(context.isReady() ? "BS_GEN_START" : AppConfig.getProduct().getStartMessageKey(), name, "6.29.0.0");
            restoreContext.eventSink.fireInfo(msg);
            restoreContext.eventSink.fireStatus(msg, "", -1);

            java.io.File temp = restoreContext.backupSet.getDirectory();

            // if temp directory specified by user does not exists, inform user and exit.
            if (!restoreContext.backupSet.ensureDirectory(temp)) {
                String err = restoreContext.res.getMessage("TEMP_DIR_NOT_EXIST") + " "
                        + restoreContext.res.getMessage("TEMP_DIR")
                        + " = \"" + temp.getAbsolutePath() + "\"";
                restoreContext.eventSink.fireError(err);
                return;
            }

            // if temp directory specified by user is not writable, inform user and exit.
            if (!restoreContext.backupSet.isWritable(temp)) {
                String err = restoreContext.res.getMessage("TEMP_DIR_ACCESS_DENIED") + " "
                        + restoreContext.res.getMessage("TEMP_DIR")
                        + " = \"" + temp.getAbsolutePath() + "\"";
                restoreContext.eventSink.fireError(err);
                return;
            }

            // The job is skipped only when another job holds the set's running lock and that job's
            // status is not "CDP".
            if (shouldSkip(new BackupSkipResult())) {
                restoreContext.eventSink.fireSkipped("");
                return;
            }

            ipcThread.start();

            ArrayList paths = restoreContext.backupSet.getRestorePaths();
            // With exactly one restore path it becomes the selected path used to resolve targets;
            // with several, the selected path keeps its earlier value.
            if (paths.size() == 1) {
                restoreContext.selectedRestorePath = (String) paths.get(0);
            }

            // DAG restore to the original location: keep only active databases
            if ("Microsoft Exchange Server".equals(restoreContext.backupSet.getProductName())
                    && MSExchangeBackupManager.isDAGVersion(restoreContext.backupSet.getJobType())
                    && "".equals(restoreContext.restoreRoot)) {
                filterActiveDatabases();
                if (restoreContext.backupSet.getFiles().size() == 0) { // if no file has been selected
                    return;
                }
            }

            // start restore
            DownloadFileSetTree files = createRestoreQueue();
            // The tree is handed to the task runner, which works on it while restoreFiles drains
            // it here.
            try {
                restoreContext.taskRunner.addTask(files, "[RestoreFilesCmd.executeJob.DownloadFileSetTree]");
                // restoreFiles grows the set's file list with tree nodes, so the list as it was
                // before the call is saved and put back afterwards.
                java.util.ArrayList tmpBackup = new java.util.ArrayList(restoreContext.backupSet.getFiles());
                restoreFiles(files, "", null);
                restoreContext.backupSet.setFiles(tmpBackup);
                restoreContext.eventSink.fireFinished("");
            } finally {
                // The tree is closed even when restoreFiles throws.
                files.close3();
            }
        } finally {
            ipcThread.stopRunning2();
            restoreContext.resetProgress();
            restoreContext.backupSet.setFiles(items);
        }
    }

    /**
     * Overridable so a subclass can supply its own queue; getTreeName gives the tree's name.
     */
    protected DownloadFileSetTree createRestoreQueue() {
        return new DownloadFileSetTree(restoreContext, getTreeName());
    }

    /**
     * The canonical path names the target; a null name makes restoreFiles skip the item.
     */
    protected String getItemName(RestoreFile2 file) {
        return file.getCanonicalPath();
    }

    /**
     * Restores the items of the download tree until the tree is finished.
     */
    protected void restoreFiles(DownloadFileSetTree trackList, String backupRoot, java.util.Collection noRestore) throws MSExchangeExpt, MSVMExpt, ConfigException, DeleteException,
            IOException, InterruptedException {
        boolean isVSSExchange = false;
        String restorePath = restoreContext.restoreRoot;
        RestoreFileSet restore;

        // When a chosen restore root is in use and the tree was interrupted, the selected path is
        // cleared so targets resolve under the root alone.
        if ((!"".equals(restoreContext.restoreRoot)) && trackList.isInterrupted()) {
            restoreContext.selectedRestorePath = "";
        }

        CryptoSettings cryptoSettings = restoreContext.backupSet.getStorage();
        // With no storage settings, or none with a key, the decryptor key (e.g. a decrypt's own)
        // is left as it is.
        if (cryptoSettings != null && cryptoSettings.getKey() != null && !"".equals(cryptoSettings.getKey())) {
            //set encryption key
            String key = cryptoSettings.getKey();
            restoreContext.decryptor.setKey(key);
        }


        while (true) {
            // The loop ends only when the tree is finished, holds no items and the runner has no
            // active tasks, so items still being added are not missed.
            if (trackList.isFinished() && trackList.isEmpty() && restoreContext.taskRunner.getActiveCount() <= 0) {
                // A VSS restore to the original location uses a scratch folder under the restore
                // set root, and that folder is deleted once everything has been restored.
                if (isVSSExchange && "Microsoft Exchange Server".equals(restoreContext.backupSet.getProductName())) {
                    FileUtil.deleteDir(restoreContext.backupSet.getRestoreSetRoot());
                }

                /* Delete the extracted system backup file, if any */
                String systemFile = MsWindowsSystemBackup.toDisplayName(trackList, restoreContext.sessionOwner.getProductName());
                if (systemFile != null) {
                    RestoreFileSet.resolveRestoreFile(systemFile, restoreContext.selectedRestorePath, restoreContext.restoreRoot).delete();
                }

                if ("Microsoft Exchange Mail (MAPI)".equals(restoreContext.backupSet.getProductName())) {
                    mapiManager.clearRestoreMap();
                }

                return;
            }
            // The tree is still being filled, so the loop polls every 500 ms instead of ending.
            if (trackList.isEmpty()) {
                new SleepTimer().sleep(500L);
                continue;
            }

            //collect root files that have history downloaded.
            java.util.ArrayList allItems = new java.util.ArrayList(restoreContext.backupSet.getFiles());
            synchronized (trackList.nodes) {
                for (Iterator iter = trackList.nodes.iterator(); iter.hasNext(); ) {
                    RestoreFile file = (RestoreFile) iter.next();
                    if (!allItems.contains(file)) {
                        allItems.add(file);
                    }
                }
            }
            restoreContext.backupSet.setFiles(allItems);

            RestoreFile2 item = trackList.removeFirst();

            // Entries at or under a path that failed earlier are dropped without being restored.
            if (isSkipped(item.getPath())) {
                continue;
            }

            /*
             * Write a debug file with the permission of each restored item.
             */
            if (AppConfig.spoolPermission && (item.isFile() || (item.isFolder() && item.isChecked()))) {
                String restorePermissionlFilePath = RestoreFileSet.resolveRestorePath(item.getPath(), "", getPermissionLogPath());
                String restorePermissionFileDir = FileUtil.getParentPath(restorePermissionlFilePath);
                FileUtil.mkdirs(new java.io.File(restorePermissionFileDir));

                if (item.isFolder()) {
                    java.io.File tempPermFile = new java.io.File(restorePermissionlFilePath);
                    FileUtil.delete(tempPermFile);
                }
                String permFilePath = restorePermissionlFilePath + ".perms";
                File permFile = new File(permFilePath);
                if (permFile.exists()) {
                    permFile.delete();
                }

                java.io.BufferedWriter writer = null;
                try {
                    writer = new java.io.BufferedWriter(new java.io.FileWriter(permFile));
                    writer.write("Path =" + item.getPath() +
                            " Permission =" + item.getFilePermission() + " Type =" + item.getType());
                } catch (java.io.IOException e) {
                    // A failed write is reported on the console and does not stop the restore.
                    System.out.println("Cannot create debug file \"" + permFile.getAbsolutePath() + "\"");
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }

            if (rsetFileDebug) {
                System.out.println("[RestoreFilesCmd.restoreFiles]" + item.getCanonicalPath());
            }


            // collectPending puts ancestors first, so each folder is created before its contents.
            // The local lastPath hides the field of the same name and holds only the previous
            // target within this list.
            java.util.List list = new java.util.ArrayList(32);
            collectPending(item, list);
            String lastPath = null;

            while (list.size() > 0) {
                try {
                    item = (RestoreFile2) list.remove(0);
                    String path = getItemName(item);
                    if (path == null) {
                        continue;
                    }

                    File file = null;
                    // Mail items are restored into a RestoreMail folder inside the set's
                    // directory. For the first mail product no target file is built, so such items
                    // reach the null check below and are skipped unless show-all supplies one.
                    if ("Microsoft Exchange Mail".equals(restoreContext.backupSet.getProductName())) {
                        File mailDir = new File(restoreContext.backupSet.getDirectory(), "RestoreMail");

                        if (!mailDir.exists()) {
                            FileUtil.createDir(mailDir, true);
                        }

                        restorePath = mailDir.getAbsolutePath();
                    } else if ("Microsoft Exchange Mail (MAPI)".equals(restoreContext.backupSet.getProductName())) {
                        File mailDir = new File(restoreContext.backupSet.getDirectory(), "RestoreMail");

                        if (!mailDir.exists()) {
                            FileUtil.createDir(mailDir, true);
                        }

                        restorePath = mailDir.getAbsolutePath();
                        file = new File(restorePath, FileUtil.getFileName(item.getPath()));
                    } else {
                        if ("Microsoft Exchange Server".equals(restoreContext.backupSet.getProductName())) { // Only Exchange Server restore
                            if (MSExchangeBackupManager.isExchangeVSSType(restoreContext.backupSet.getJobType())) {
                                // Once the flag is set it stays set for the rest of the call, and
                                // it also switches on the folder deletion when the restore ends.
                                isVSSExchange = "".equals(restoreContext.restoreRoot);
                            }

                            if (isVSSExchange) {
                                // For a VSS restore to the original location, databases go to the
                                // scratch RestoreDatabase folder and the selected path is cleared.
                                restorePath = new java.io.File(restoreContext.backupSet.getRestoreSetRoot(), "RestoreDatabase").getAbsolutePath();

                                if (MSExchangeBackupManager.isDatabaseType(item.getExtType())) {
                                    ExchangeBackupAgent exBackupManager = new ExchangeBackupAgent(restorePath, restoreContext.backupSet, restoreContext.eventSink, restorePath);
                                    String svrPath = item.getPath();
                                    String svrPathDir = FileUtil.getParentPath(svrPath);
                                    FileUtil.getFileName(svrPath);

                                    if (!exBackupManager.isDatabaseRootInPath()) {
                                        svrPathDir.substring(svrPathDir.indexOf("\\") + 1);
                                    }
                                }

                                restoreContext.selectedRestorePath = "";
                            }
                        }

                        // With no restore path, and an item name that differs from the item's raw
                        // path, the name is used directly as the target. Otherwise the target is
                        // resolved from the name, the selected path and the restore path.
                        if ("".equals(restorePath) && !("".equals(path)) && !item.getPath().equals(path)) {
                            file = new File(path);
                        } else {
                            file = RestoreFileSet.resolveRestoreFile(path, restoreContext.selectedRestorePath, restorePath);
                        }
                    }

                    File fileV = null;
                    // In show-all mode the target can be redirected to a versioned path or into a
                    // remapped folder.
                    if (restoreContext.isShowAll()) {
                        file = resolveRestoreFile(item, file);
                    }

                    if (file == null) {
                        continue;
                    }

                    // system backup files are placed directly under the restore root
                    String source = file.getAbsolutePath();
                    // A system backup file goes directly under the restore path, with the
                    // WindowsImageBackup folder there as its source.
                    if (MsWindowsSystemBackup.isSystemBackupFile(restoreContext.sessionOwner.getProductName(), file)) {
                        file = new File(restorePath, file.getName());
                        source = new java.io.File(restorePath, "WindowsImageBackup").getAbsolutePath();
                    }

                    // The target is removed from the caller's check list, so the caller does not
                    // treat it as left unrestored.
                    if (noRestore != null) {
                        // remove from check list, since the file is being downloaded
                        noRestore.remove(file.getAbsolutePath());
                    }

                    BlockDB fileCache = null;
                    BlockDB dirCache = null;

                    // Applies only to folders whose path the set can restore, while restoreDone is
                    // on.
                    boolean isModePrev =
                            restoreContext.restoreDone
                            && item.isFolder() && restoreContext.backupSet.isPathRestorable(path);

                    if (isModePrev) {
                        if (item.isChecked()) {
                            // A checked folder gets a fresh cache for its contents. An unchecked
                            // one releases its cache, which is handed to this restore as
                            // fileCache.
                            fileCache = createFileCache(item, file);
                            dbCache.put(file.getPath(), fileCache);
                        } else {
                            fileCache = (BlockDB) dbCache.remove(file.getPath());
                        }
                    }

                    if (restoreContext.restoreDone) {
                        String parentDir = file.getParent();
                        // The parent folder's cache, if one was created, is passed to the restorer
                        // of each item inside that folder.
                        dirCache = (BlockDB) dbCache.get(parentDir);
                    }

                    // The restorer type follows the product name read at construction; see
                    // createRestorer.
                    restore = createRestorer(item, file, source, dirCache, fileCache);

                    // override restore path when re-restore overwritten files
                    restore.setOverrideTarget(lastPath);
                    restore.preRestore();
                    restore.restore();

                    lastPath = file.getAbsolutePath();
                } catch (AbortException e) {
                    return;
                } catch (Exception e) {
                    // Mailbox, database and public folder failures mark the item's path as skipped
                    // and let the restore go on. A missing server is rethrown and ends the
                    // restore. Any other exception is handed to checkGzipError.
                    if (e instanceof MSExMessageExpt.UserNotFoundExpt) {
                        String err = obcRes.getMessage("MAIL_MAILBOX_NOT_AVAILABLE") + " - " + e.getMessage();
                        skippedPaths.add(item.getPath());
                        restoreContext.eventSink.fireError(err);
                        restoreContext.eventSink.fireStatus(err, "", -1);
                    } else if (e instanceof MSExMessageExpt.ServerNotFoundExpt) {
                        throw e;
                    } else if (e instanceof MSExMessageExpt.DatabaseNotActiveExpt) {
                        String err = obcRes.getMessage("DATABASE_NOT_ACTIVE", e.getMessage(), Platform.getPlatformName());
                        skippedPaths.add(item.getPath());
                        restoreContext.eventSink.fireError(err);
                        restoreContext.eventSink.fireStatus(err, "", -1);
                    } else if (e instanceof MSExMessageExpt.PublicFolderNotActiveExpt) {
                        String err = obcRes.getMessage("PUBLIC_FOLDER_NOT_ACTIVE", e.getMessage(), Platform.getPlatformName());
                        skippedPaths.add(item.getPath());
                        restoreContext.eventSink.fireError(err);
                        restoreContext.eventSink.fireStatus(err, "", -1);
                    } else if (e instanceof MSExMessageExpt.RestoreDatabaseNotAvailableExpt) {
                        String err = obcRes.getMessage("RESTORE_DATABASE_NOT_AVAILABLE", e.getMessage());
                        skippedPaths.add(item.getPath());
                        restoreContext.eventSink.fireWarning(err);
                        restoreContext.eventSink.fireStatus(err, "", -1);
                    } else {
                        RestoreFileSet.checkGzipError(e);
                    }
                }
            }
        }
    }

    /**
     * Recursing to the root before adding the item keeps the list ordered parent before child, and
     * ancestors already recorded in the cache are left out.
     */
    private void collectPending(RestoreFile2 item, List list) {
        RestoreFile2 parent = item.getParent();
        if (parent != null) {
            collectPending(parent, list);
        }
        // The key joins path, backup job and checked state, so "C:\a" in job "J1", checked,
        // becomes "C:\aJ1true". The same path in another job, or with the other checked state, is
        // queued again.
        SimpleKey key = new SimpleKey(item.getPath() + item.getBackupJob() + item.isChecked());
        try {
            if (!fileCheckCache.containsKey(key)) {
                list.add(item);
                fileCheckCache.putRow(key, new SimpleRow(item.getPath()));
                // The pre-increment means begin runs when the count reaches 1024, 2048 and so on.
                if ((++writeCount & 0x3ff) == 0) {
                    fileCheckCache.begin();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Ends the job: progress is reset, the request thread is stopped, the restore is finished and
     * the FileCheck cache committed, then the status log is closed and completion is fired with
     * the level chosen by reportStatus.
     */
    private void cleanup() {
        restoreContext.resetProgress();
        // ends the RestoreOption thread, which reports the figures once more
        restoreContext.stop();
        // a decrypt works on a local copy, so it ends without telling a server
        RestoreFileSet temp = restoreContext.decryptSet != null ? new DecryptFileSetTask(restoreContext, null, null, null)
                : new RestoreFileSet(restoreContext, null, null, null);
        try {
            temp.finishRestore();
            // An IOException from finishRestore skips the commit, and both are ignored.
            fileCheckCache.commit();
        } catch (IOException ignore) {
        }

        statusLog.close();

        restoreContext.eventSink.fireCompleted(logLevel);
    }

    protected void initStatusLog() {
        statusLog = new RestoreJobLogger(restoreContext.backupSet.getJobId(), restoreContext.logName, context);
        statusLog.startThread();
    }

    /**
     * Each stop key maps to its message and a log level: an error fires an error with "erro", and
     * a warning, user stop or cancel fires a warning with "warn". Any other key, such as the
     * success key, is looked up and sent as info with logLevel left as it is. The status always
     * ends at 100.
     */
    protected void reportStatus(String lastMsg) {
        String err;
        if (restoreContext.stopErrorKey.equals(lastMsg)) {
            err = obcRes.getMessage(restoreContext.stopErrorKey);
            logLevel = "erro";
            restoreContext.eventSink.fireError(err);
        } else if (restoreContext.stopWarningKey.equals(lastMsg)) {
            err = obcRes.getMessage(restoreContext.stopWarningKey);
            logLevel = "warn";
            restoreContext.eventSink.fireWarning(err);
        } else if (restoreContext.stopByUserKey.equals(lastMsg)) {
            err = obcRes.getMessage(restoreContext.stopByUserKey);
            logLevel = "warn";
            restoreContext.eventSink.fireWarning(err);
        } else if (restoreContext.stopRestoreKey.equals(lastMsg)) {
            err = obcRes.getMessage(restoreContext.stopRestoreKey);
            logLevel = "warn";
            restoreContext.eventSink.fireWarning(err);
        } else {
            err = obcRes.getMessage(lastMsg);
            restoreContext.eventSink.fireInfo(err);
        }
        restoreContext.eventSink.fireStatus(err, "", 100);
    }

    /**
     * The restorer is chosen in a fixed order: a mail task for the MAPI product, an untar task for
     * system backup files, and otherwise a plain restore that takes the two caches.
     */
    protected RestoreFileSet createRestorer(RestoreFile2 item, File file, String source, BlockDB dirCache, BlockDB fileCache) {
        RestoreFileSet restorer;
        String jobType = backupType;

        if ("Microsoft Exchange Mail (MAPI)".equals(jobType)) {
            restorer = new MailRestoreTask(restoreContext, item, file, source, mapiManager);
        } else if (MsWindowsSystemBackup.isSystemBackupFile(jobType, file)) {
            restorer = new UntarRestoreTask(restoreContext, item, file, source);
        } else {
            restorer = new RestoreFileSet(restoreContext, item, file, source, dirCache, fileCache);
        }

        return restorer;
    }


    /**
     * Appends "_" and the backup job before the last dot of the file name. "C:\r\doc.txt" with job
     * "J7" gives "C:\r\doc_J7.txt"; with no dot the suffix goes at the end.
     */
    private File getVersionedFile(RestoreFile2 item, File file) {
        String rootPath = file.getAbsolutePath();
        int extIdx = rootPath.lastIndexOf(".");
        // A dot inside a parent folder's name does not count as an extension. "C:\r.d\doc" has its
        // dot at index 4, before the last separator at 6, so with job "J7" it becomes
        // "C:\r.d\doc_J7".
        if (extIdx < rootPath.lastIndexOf(File.separator)) {
            extIdx = -1;
        }
        String name = extIdx < 0 ? rootPath : rootPath.substring(0, extIdx);
        String ext = extIdx < 0 ? "" : rootPath.substring(extIdx);
        String newPath = name + "_" + item.getBackupJob() + ext;

        // Only folders are remapped, so the files under a versioned folder follow it to the new
        // path.
        if (item.isFolder()) {
            pathRemap.put(rootPath, newPath);
            lastRemapKey = rootPath;
        }

        return new File(newPath);
    }

    /**
     * Names the cache after the CRC32 of the target's absolute path, written as lowercase hex with
     * no leading zeros, and stores it under the restore set root with the same settings
     * openFileCache uses.
     */
    private BlockDB createFileCache(RestoreFile2 file, File localFile) {
        CRC32 crc = new CRC32();
        String path = localFile.getAbsolutePath();
        crc.update(path.getBytes());
        String name = Long.toHexString(crc.getValue());

        return new BlockDB(null, restoreContext.backupSet.getRestoreSetRoot(), name, SimpleKey.class, SimpleRow.class,
                true, true, "rw", 268435584, 512, (short) 128,
                80, (byte) 9, 12, 2,
                50000, 25000);
    }

    /**
     * A path equal to the previous item's path is a further copy of the same entry. An unchecked
     * folder keeps the remapped path, and anything else gets the job suffix so the earlier copy is
     * not overwritten. A new path first flushes the task runner, so the work queued for the
     * previous path is sent before the new path is recorded.
     */
    private synchronized File resolveRestoreFile(RestoreFile2 item, File file) {
        File dest = remapFile(file);
        if (item.getPath().equals(lastPath)) {
            if (item.isFolder() && !item.isChecked()) {
                return dest;
            } else {
                return getVersionedFile(item, dest);
            }
        }

        restoreContext.taskRunner.flush();
        lastPath = item.getPath();

        return dest;
    }

    /**
     * Tries the most recent key first. If the file's parent is that folder or lies under it, the
     * leading part is replaced. With key "C:\r\f" mapped to "C:\r\f_J7", "C:\r\f\a.txt" becomes
     * "C:\r\f_J7\a.txt". A parent outside the key drops that entry from the map before the full
     * scan.
     */
    private synchronized File remapFile(File file) {
        if (lastRemapKey != null) {
            String replace = (String) pathRemap.get(lastRemapKey);
            if (replace != null) {
                if (isSameOrUnder(file.getParent(), lastRemapKey)) {
                    String path = file.getAbsolutePath();
                    path = replace + path.substring(lastRemapKey.length());
                    return new File(path);
                } else {
                    pathRemap.remove(lastRemapKey);
                    lastRemapKey = null;
                }
            }
        }

        // The first key equal to the path or to one of its parent folders wins; only that leading
        // part of the path is replaced.
        for (Iterator iter = pathRemap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String search = (String) entry.getKey();

            if (isSameOrUnder(file.getAbsolutePath(), search)) {
                String replace = (String) entry.getValue();
                String path = file.getAbsolutePath();
                path = replace + path.substring(search.length());
                lastRemapKey = search;
                return new File(path);
            }
        }

        return file;
    }

    /**
     * True when root is a whole-component prefix of path. With root "C:\a", "C:\a" and "C:\a\b"
     * match, but "C:\ab" does not, because the next character is 'b'.
     */
    private static boolean isSameOrUnder(String path, String root) {
        if (!path.startsWith(root)) {
            return false;
        }
        // A root that already ends in a separator matches any path starting with it.
        if (path.length() == root.length() || root.endsWith("/") || root.endsWith("\\")) {
            return true;
        }
        char c = path.charAt(root.length());
        return c == '/' || c == '\\';
    }


    protected void onStart() {

    }

    protected String getTreeName() {
        return "DownloadSetTree";
    }

    /** Another job of the set holds its running lock: the job's status (its type) goes into skipResult. */
    private boolean checkSkip(IpcThread thread, BackupSkipResult skipResult) {
        if (thread == null || !thread.isRunning2())
            return false;
        try {
            // When the status cannot be read, the type stays unset and the method still returns
            // true. isNotCdp then treats the unset type as not "CDP", so the job is skipped.
            skipResult.setType(thread.readRunningStatus());
        } catch (IOException e) {
            // the status stays empty
        }
        return true;
    }

    protected boolean shouldSkip(BackupSkipResult skipResult) {
        return checkSkip(ipcThread, skipResult) && isNotCdp(skipResult.getType());
    }

    protected boolean isNotCdp(String type) {
        return !"CDP".equals(type);
    }

    /**
     * The result is the work directory's ipc/BackupSet/<job id> folder, where the ipc thread
     * watches for other jobs of the set.
     */
    public final File getBackupSetDir() {
        File backupSetDir = restoreContext.core.getWorkDir();
        backupSetDir = new File(backupSetDir, "ipc");
        backupSetDir = new File(backupSetDir, "BackupSet");
        backupSetDir = new File(backupSetDir, restoreContext.backupSet.getJobId());
        return backupSetDir;
    }

    /**
     * Permission debug files are written under a debug-restorePermission folder in the set's base
     * directory.
     */
    private String getPermissionLogPath() {
        return restoreContext.backupSet.getBaseDirectory() + java.io.File.separator + "debug-restorePermission";
    }

    /**
     * Walks the selection down to database items. A database-type item is kept when the set would
     * restore it. Any other item is replaced by the expansion of its backup listing, filtered by
     * the set's job id and date filter. An empty collection gives an empty list.
     */
    protected ArrayList expandItems(java.util.Collection filters) throws XmlParseException,
            RestoreListException, ResourceException, IOException, InterruptedException {
        ArrayList list = new ArrayList();
        for (Iterator iter = filters.iterator(); iter.hasNext(); ) {
            RestoreFile file = (RestoreFile) iter.next();
            if (MSExchangeBackupManager.isDatabaseType(file.getExtType())) {
                if (restoreContext.backupSet.shouldRestore(file)) {
                    list.add(file);
                }
            } else {
                list.addAll(expandItems(RestoreListCmd.listBackupFiles(context, file.getFullPath(), file.getVirtualPath(),
                        restoreContext.backupSet.getJobId(), restoreContext.backupSet.getDateFilter(), "")));
            }
        }

        return list;
    }

    /**
     * Compares each expanded item's full path with the upload paths of the non-active databases. A
     * match is announced as info and dropped, and the set's file list is replaced by the remaining
     * items.
     */
    private void filterActiveDatabases() throws MSExchangeExpt, XmlParseException, RestoreListException, ResourceException, IOException, InterruptedException {
        ArrayList active = new ArrayList();
        ArrayList nonActive = new ExchangeBackupAgent("", restoreContext.backupSet, restoreContext.eventSink, "").getNonActiveDatabases();
        ArrayList all = expandItems(restoreContext.backupSet.getFiles());
        for (Iterator iter = all.iterator(); iter.hasNext(); ) {
            boolean isActive = true;
            RestoreFile node = (RestoreFile) iter.next();
            for (Iterator innerIter = nonActive.iterator(); innerIter.hasNext(); ) {
                MSExchangePSManager.MailboxDatabaseNode dbNode = (MSExchangePSManager.MailboxDatabaseNode) innerIter.next();
                String path = dbNode.getUploadPath();
                if (node.getFullPath().equals(path)) {
                    isActive = false;
                    break;
                }
            }

            if (!isActive) {
                String name = FileUtil.getFileName(node.getName());
                String err = restoreContext.res.getMessage("DATABASE_NOT_ACTIVE", name, Platform.getPlatformName());
                restoreContext.eventSink.fireInfo(err);
            } else {
                // include only active database nodes for restore
                active.add(node);
            }
        }
        restoreContext.backupSet.setFiles(active);
    }

    /**
     * Matches every path skipped after an error, and anything under it.
     */
    private boolean isSkipped(String path) {
        // A linear scan of every skipped path, run for each dequeued item.
        for (Iterator iter = skippedPaths.iterator(); iter.hasNext(); ) {
            String remove = (String) iter.next();
            if (isSameOrUnder(path, remove)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens a block cache with fixed settings in the given folder; the constructor uses it for the
     * FileCheck cache.
     */
    public static BlockDB openFileCache(File store, String name) {
        return new BlockDB(null, store, name, SimpleKey.class, SimpleRow.class, true, true,
                "rw", 268435584, 512, (short) 128,
                80, (byte) 9, 12, 2,
                50000, 25000);
    }

}
