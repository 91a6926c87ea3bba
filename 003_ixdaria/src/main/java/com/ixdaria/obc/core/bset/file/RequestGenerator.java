/*
 * Turns the queued file changes of one backup set into request tasks and runs them on two bounded
 * pools. The queue* methods clone each BackupFile3, tag the clone with a FileChangeType and store
 * it in the RequestQueue table. initTaskQueue must open that table before queueing or run. run()
 * polls the table, builds the matching task and submits it to requestPool, or to generateGroup for
 * delta generation. doGenerateDelta fetches the server's checksums, streams the source through
 * DeltaGenerator and repoints the BackupFile3 at the delta, falling back to a full upload on most
 * failures. run() ends once markSourceDone has been called and isFinished holds, or when
 * stopGeneration is called.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.SummaryEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.BackupConstants;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.DecodingInputStream;
import com.ixdaria.obc.DeltaCorruptException;
import com.ixdaria.obc.DeltaEventListener;
import com.ixdaria.obc.DeltaGenerator;
import com.ixdaria.obc.DeltaManager;
import com.ixdaria.obc.DeltaRatioException;
import com.ixdaria.obc.DeltaSizeException;
import com.ixdaria.obc.DeltaSkipException;
import com.ixdaria.obc.DeltaWriter;
import com.ixdaria.obc.EncryptedFileInputStream;
import com.ixdaria.obc.FileChangeType;
import com.ixdaria.obc.OnShallUploadWatcher;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ReadAheadInputStream;
import com.ixdaria.obc.RestoreOutputStream;
import com.ixdaria.obc.RetryableDeltaException;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.rpc.ChecksumRequest;
import com.ixdaria.obc.core.bset.rpc.EventDispatcher;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runnable driver: producers fill taskQueue through the queue* methods while run() drains it on
 * its own thread.
 */
public class RequestGenerator
  implements BackupConstants, Runnable
{
  /**
   * Registered on backupSetEvent when run() starts and removed in its finally block, so it only
   * hears events while the loop is alive.
   */
  protected BackupSetListener backupSetListener = new FileBackupEventAdapter(this);

  protected ObcRes resources = AppConfig.getObcRes();

  /**
   * Passed to every file task this class builds; doGenerateDelta also draws a sequence number from
   * it to make MAPI export file names unique.
   */
  protected BackupOptions2 context = new BackupOptions2();

  protected long startTime = System.currentTimeMillis();

  protected BackupSet backupSet;

  protected String server;

  protected String account;

  protected String backupSetId;

  protected String backupSetName;

  /**
   * Copied from the backup set once at construction and not refreshed afterwards.
   */
  protected long totalFileSize;

  /**
   * Only assigned when a non-null filter is given; isFinished waits for its isDone, and run()
   * releases rpcClient through it after the loop.
   */
  protected BackupOptions backupFilter;

  protected BackupSetEvent backupSetEvent;

  /**
   * Set once by stopGeneration and never cleared; volatile because run(), parseMove and isWorkDone
   * read it from other threads.
   */
  protected volatile boolean stopped = false;

  protected AppConfig backupSetContext;

  /**
   * Not assigned in the code shown; if set, run() releases it through backupFilter after the loop
   * and clears it.
   */
  protected EventDispatcher rpcClient;

  /**
   * Provides the 500 ms polling pauses of run() and the 60-second wait before a delta retry;
   * update() wakes it early.
   */
  protected SleepTimer throttle = new SleepTimer();

  /**
   * Chooses the local-copy checksum and delta file locations and makes encodeMessage prefix log
   * text with the local-copy label.
   */
  protected boolean localCopy = false;

  protected com.ixdaria.afc.util.IoManager ioManager = null;

  protected com.ixdaria.afc.util.StorageHandle storageHandle = null;

  /**
   * Persistent table of pending changes, shared by the producer threads calling queue* and the
   * run() thread that polls and removes entries.
   */
  protected RequestQueue taskQueue = new RequestQueue();

  protected ArrayList pendingList = new ArrayList();

  /**
   * Taken from the backup set list; when false, files large enough for delta are still queued, but
   * as full uploads, with a single warning.
   */
  protected boolean blockDeltaAllowed = false;

  protected boolean deltaEnabled = false;

  /**
   * Files qualify for delta only when strictly larger than this and larger than zero.
   */
  private long minDeltaSize = 0L;

  /**
   * Set by markSourceDone; run() cannot leave its loop before this is true, even when the queue is
   * momentarily empty.
   */
  private volatile boolean sourceDone = false;

  public boolean paused = false;

  /**
   * Replaced with a fresh SummaryEvent for each generation and again after it ends, so listeners
   * see a cleared delta display between files.
   */
  public SummaryEvent deltaEvent = new SummaryEvent();

  /**
   * Ensures the BS_DELTA_BLOCK_NOT_ENABLED warning is logged at most once per generator, not once
   * per file.
   */
  private boolean deltaWarned = false;

  protected MAPIExMessageBackupManager mapiManager = null;

  /**
   * While true, isFinished returns false, so run() keeps polling instead of ending.
   */
  protected volatile boolean suspended = false;

  protected VMHost dataSource = null;

  protected int queueLimit = 1;

  /**
   * Runs every task except delta generation; its size comes from maxConcurrentRequest, falling
   * back to maxThreads.
   */
  protected com.ixdaria.afc.util.ConcurrencyManager requestPool;

  private volatile int stateIndex = -1;

  protected String backupType;

  protected FileProgressTracker statistics;

  /**
   * Shared by all delta generations; stopGeneration cancels it, and deltaListener is attached only
   * while run() is active.
   */
  protected DeltaManager deltaManager = new DeltaManager();

  /**
   * Size of the file being delta-processed, read by the delta listener through getCurrentFileSize.
   */
  private long currentFileSize;

  /**
   * Delta bytes counted so far for the current file; the failure paths subtract it from the
   * statistics to undo partial progress.
   */
  private long deltaBytes;

  private boolean closed = false;

  private static final String maxDeltaThreads = System.getProperty("com.ixdaria.obc.core.bset.file.RequestGenerator.maxDeltaThreads");

  /**
   * Without the system property: 8 processors gives 8/4 = 2, min(2, 2) = 2 threads; 2 processors
   * gives 0, raised to 1. With the property set, its value is parsed as is.
   */
  private static final int deltaThreadCount = maxDeltaThreads == null ? Math.min(2, Math.max(1, Platform.getProcessorCount() / 4)) : Integer.parseInt(maxDeltaThreads);

  /**
   * Separate pool for GenerateDeltaFileTask so delta work is capped at deltaThreadCount threads
   * and can be tracked by hasActiveDeltaTasks.
   */
  protected com.ixdaria.afc.util.ConcurrencyManager generateGroup;

  protected DeltaEventListener deltaListener;

  /**
   * At most 4 concurrent requests, fewer on machines with fewer processors.
   */
  public static final int maxThreads = Math.min(4, Platform.getProcessorCount());

  /**
   * Optional override of the request pool size; the constructor keeps maxThreads when it is absent
   * or not a number.
   */
  public static final String maxConcurrentRequest = System.getProperty("com.ixdaria.obc.core.bset.file.RequestGenerator.maxConcurrentRequest");

  public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.delta.debug"));

  /**
   * Lazily resolved by the get*Class methods below and cached for all instances.
   */
  static Class newFileClass;

  static Class updatedFileClass;

  static Class deletedFileClass;

  static Class copyFileClass;

  static Class updatePermissionClass;

  static Class movedFileClass;

  static Class updateHeaderClass;

  /**
   * Same as the full constructor with localCopy false, no MAPI manager, no VM data source and a
   * new FileProgressTracker.
   */
  public RequestGenerator(BackupSetEvent backupSetEvent, BackupSet backupSet, String backupSetName, BackupOptions backupFilter, AppConfig backupSetContext, String backupType)
  {
    this(backupSetEvent, backupSet, backupSetName, backupFilter, backupSetContext, backupType, false);
  }

  /**
   * Builds its own FileProgressTracker on backupSetEvent and passes no MAPI manager or VM data
   * source.
   */
  public RequestGenerator(BackupSetEvent backupSetEvent, BackupSet backupSet, String backupSetName, BackupOptions backupFilter, AppConfig backupSetContext, String backupType, boolean localCopy)
  {
    this(backupSetEvent, backupSet, backupSetName, backupFilter, backupSetContext, backupType, localCopy, null, null, new FileProgressTracker(backupSetEvent));
  }

  /**
   * Variant for MAPI mail backup sets; the manager is initialised and released around run().
   */
  public RequestGenerator(BackupSetEvent backupSetEvent, BackupSet backupSet, String backupSetName, BackupOptions backupFilter, AppConfig backupSetContext, String backupType, boolean localCopy, MAPIExMessageBackupManager mapiManager)
  {
    this(backupSetEvent, backupSet, backupSetName, backupFilter, backupSetContext, backupType, localCopy, mapiManager, null, new FileProgressTracker(backupSetEvent));
  }

  /**
   * Variant whose VMHost is handed to new and updated file tasks and used when opening sources for
   * delta generation.
   */
  public RequestGenerator(BackupSetEvent backupSetEvent, BackupSet backupSet, String backupSetName, BackupOptions backupFilter, AppConfig backupSetContext, String backupType, boolean localCopy, VMHost dataSource)
  {
    this(backupSetEvent, backupSet, backupSetName, backupFilter, backupSetContext, backupType, localCopy, null, dataSource, new FileProgressTracker(backupSetEvent));
  }

  /**
   * Reads server, login, delta settings and ids from the backup set and its context, then creates
   * both pools. The context must not be null, because its user config is read directly.
   */
  public RequestGenerator(BackupSetEvent backupSetEvent, BackupSet backupSet, String backupSetName, BackupOptions backupFilter, AppConfig backupSetContext, String backupType, boolean localCopy, MAPIExMessageBackupManager mapiManager, VMHost dataSource, FileProgressTracker statistics)
  {
    // Created before anything else; run() attaches it to deltaManager so delta progress is
    // reported back into this generator.
    this.deltaListener = new DeltaGenerationListener(this);

    this.backupSet = backupSet;
    this.totalFileSize = backupSet.getTotalFileSize();
    this.backupSetEvent = backupSetEvent;
    if (backupFilter != null) {
      this.backupFilter = backupFilter;
    }

    this.backupSetContext = backupSetContext;

    this.ioManager = (backupSetContext != null ? backupSetContext.getIoManager() : null);
    this.storageHandle = (backupSetContext != null ? backupSetContext.getStorageHandle() : null);

    this.server = backupSetContext.getUserConfig().getServerHost();

    this.account = backupSetContext.getUserConfig().getLoginName();
    this.backupSetId = backupSet.getId();
    this.backupSetName = backupSetName;
    this.backupType = backupType;
    this.blockDeltaAllowed = backupSetContext.getBackupSetList().isDeltaBlockEnabled();

    this.deltaEnabled = backupSet.isDeltaEnabled();

    this.minDeltaSize = backupSet.getMinDeltaFileSize();

    this.localCopy = localCopy;
    this.mapiManager = mapiManager;
    this.dataSource = dataSource;

    this.statistics = statistics;

    // Integer.parseInt throws NumberFormatException for an absent (null) property as well as for
    // bad text, so both keep maxThreads; "6" gives a pool of 6.
    int numOfRequest = maxThreads;
    try {
      numOfRequest = Integer.parseInt(maxConcurrentRequest);
    }
    catch (NumberFormatException e)
    {
    }
    this.requestPool = new com.ixdaria.afc.util.ConcurrencyManager(getConcurrencyName(), numOfRequest);

    this.generateGroup = new com.ixdaria.afc.util.ConcurrencyManager("CM-Delta-Generate-Group", deltaThreadCount);
  }

  /**
   * Opens the "bfTable" table in the backup set's table directory; the queue and run methods all
   * work on this table.
   */
  public void initTaskQueue()
  {
    this.taskQueue.openTable(this.backupSet.getTableDirectory(), "bfTable");
  }

  /** Opens the table of queued changes (the local copy's generator opens its own). */
  public void loadBfTable()
  {
    initTaskQueue();
  }

  /**
   * Main loop: repeatedly drains taskQueue into the pools, pausing 500 ms between rounds, until
   * the source is done and isFinished holds. The finally block always releases MAPI, stops
   * statistics, detaches listeners and fires the no-more-requests event, also after a stop.
   */
  public void run()
  {
    this.backupSetEvent.addListener(this.backupSetListener);
    this.deltaManager.addListener(this.deltaListener);

    try
    {
      if (this.mapiManager != null) {
        this.mapiManager.initMapi();
      }
      // Statistics run on their own thread for the life of the loop and are stopped in the finally
      // block.
      new Thread(this.statistics, "BackupStatistics").start();

      // Both conditions must hold to leave the loop: the source must be marked done and all queued
      // and running work finished.
      while ((!isSourceDone()) || (!isFinished())) {
        // Returning here still runs the finally block, so listeners are detached and the end event
        // is fired on stop.
        if (this.stopped)
          return;

        // Nothing to submit, or a subclass asks to hold off: wait up to 500 ms, or less if
        // update() wakes the throttle.
        if ((isWorkDone()) || (shouldSkip(true))) {
          this.throttle.sleep(500L);
          continue;
        }

        try
        {
          BackupFile3 parent = null;

          // Drains every entry currently in the table in one round; stopping ends the round after
          // the current entry.
          while ((!this.stopped) && ((parent = this.taskQueue.poll()) != null)) {
            FileChangeType eventId = parent.getChangeType();

            // MAPI items whose task needs the mail's properties get them loaded before the task is
            // built; deletes, copies, permission updates and finish entries skip this.
            if ((this.mapiManager != null) && ((eventId.isNewItem()) || (eventId.isUpdateFile()) || (eventId.isMoveFile()) || (eventId.isUpdateHeader()) || (eventId.isGenDelta())))
            {
              try
              {
                this.mapiManager.loadMailProperties(parent);
              }
              catch (FileNotFoundException e)
              {
                // The mail vanished after the backup started: log it locally and to the server,
                // drop the entry and go to the next one.
                String _logMsg = this.resources.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", parent.getFullPath());
                this.backupSetEvent.fireLogInfoEvent(_logMsg);
                this.backupSetEvent.fireLogServerInfoEvent(_logMsg);
                this.taskQueue.remove(parent);
                continue;
              }
              catch (Throwable t)
              {
              }
            }

            BackupRequestTask task = null;
            String comment = "";

            if (eventId.isNewItem()) {
              task = createNewFileTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][NewFileTask] ").append(parent.getFilePath()).toString();
            }
            else if (eventId.isUpdateFile()) {
              task = createUpdateFileTask(parent, this.backupType);
              comment = new StringBuffer().append("[RequestGenerator][UpdateFileTask] ").append(parent.getFilePath()).toString();
            }
            else if (eventId.isDeleteItem()) {
              task = createDeleteFileTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][DeleteFileTask] ").append(parent.getFullPath()).toString();
            }
            else if (eventId.isUpdatePermission()) {
              task = createUpdatePermissionTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][UpdatePermissionTask] ").append(parent.getFilePath()).toString();
            }
            else if (eventId.isCopyFile()) {
              task = createCopyFileTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][CopyFileTask] ").append(parent.getFilePath()).toString();
            }
            else if (eventId.isMoveFile()) {
              task = createMoveFileTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][MoveFileTask] ").append(parent.getFilePath()).append(" -> ").append(parent.getFullPath()).toString();
            }
            else if (eventId.isUpdateHeader()) {
              task = createUpdateHeaderTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][UpdateHeaderTask] ").append(parent.getDisplayName()).toString();
            }
            else if (eventId.isFinish())
            {
              // A finish entry must not run while a delta task it depends on is still active;
              // canProceed is asked about each active task in generateGroup.
              task = createFinishBackupTask(parent);
              boolean isPending = false;
              Iterator iter = this.generateGroup.getActiveTasks().iterator();

              while (iter.hasNext()) {
                com.ixdaria.afc.util.ConcurrentTask r = (com.ixdaria.afc.util.ConcurrentTask)iter.next();
                if (task.canProceed(r)) {
                  isPending = true;
                  break;
                }

              }

              // Delta generation still running: put the finish task back and wait
              if (isPending) {
                // Removing and re-adding moves the finish entry back into the finish position, so
                // other entries are handled first on the next poll.
                this.taskQueue.remove(parent);
                this.taskQueue.addFinish(parent);

                this.throttle.sleep(500L);
                continue;
              }
              comment = new StringBuffer().append("[RequestGenerator][FinishBackupTask] ").append(parent.getFilePath()).toString();
            }
            else if (eventId.isGenDelta()) {
              // Delta generation goes to its own pool, and the entry is removed right away so it
              // is not submitted twice.
              task = createGenerateDeltaTask(parent);
              comment = new StringBuffer().append("[RequestGenerator][GenerateDeltaFileTask] ").append(parent.getFilePath()).toString();
              submitTask(this.generateGroup, task, comment);
              this.taskQueue.remove(parent);
              continue;
            }
            else {
              // Thrown for an unknown change type; the catch below prints it and the outer loop
              // carries on.
              throw new RuntimeException("This should never be called because there should be no other value");
            }

            // The entry is removed only after submitTask, even when shouldSkip(false) made
            // submitTask drop the task.
            submitTask(this.requestPool, task, comment);
            this.taskQueue.remove(parent);
          }
        }
        catch (Exception _e)
        {
          // Errors while building a task are printed and the outer loop restarts at once, skipping
          // the 500 ms pause.
          _e.printStackTrace();
          continue;
        }
        this.throttle.sleep(500L);
      }
      try
      {
        // Done after the loop so the client is released only once no more requests will be built.
        if (this.rpcClient != null) {
          this.backupFilter.release(this.rpcClient);
          this.rpcClient = null;
        }
      } catch (Exception _e) {
        _e.printStackTrace();
      }
    } finally {
      if (this.mapiManager != null) {
        this.mapiManager.uninitMapi();
      }
      this.statistics.stop();
      this.backupSetEvent.removeListener(this.backupSetListener);
      this.deltaManager.removeListener(this.deltaListener);
      notifyNoMoreRequests();
    }
  }

  /**
   * Each factory is protected so a subclass can supply its own task type; all pass this generator,
   * the shared context and the MAPI manager.
   */
  protected NewFileTask createNewFileTask(BackupFile3 lastParent)
    throws FileTaskException
  {
    return new NewFileTask(this, lastParent, this.context, null, this.mapiManager, this.dataSource);
  }

  /**
   * The backup type is passed in from run(), which uses the current value of the field, possibly
   * replaced earlier by queueUpdatedFile.
   */
  protected FileUpdateTask createUpdateFileTask(BackupFile3 lastParent, String backupType)
    throws FileTaskException
  {
    return new FileUpdateTask(this, lastParent, this.context, backupType, null, this.mapiManager, this.dataSource);
  }

  protected DeleteFileTask createDeleteFileTask(BackupFile3 lastParent)
    throws FileTaskException
  {
    return new DeleteFileTask(this, lastParent, this.context, null, this.mapiManager);
  }

  protected MoveFileTask createMoveFileTask(BackupFile3 lastParent)
    throws FileTaskException
  {
    return new MoveFileTask(this, lastParent, this.context, null, this.mapiManager);
  }

  protected FileCopyTask createCopyFileTask(BackupFile3 lastParent)
    throws FileTaskException
  {
    return new FileCopyTask(this, lastParent, this.context, null, this.mapiManager);
  }

  protected UpdatePermissionRequestTask createUpdatePermissionTask(BackupFile3 lastParent)
    throws FileTaskException
  {
    return new UpdatePermissionRequestTask(this, lastParent, this.context, null, this.mapiManager);
  }

  /**
   * Finish tasks carry no context; run() holds them back while blocking delta tasks are active.
   */
  protected FinishFileTask createFinishBackupTask(BackupFile3 lastParent)
  {
    return new FinishFileTask(this, lastParent);
  }

  /**
   * Delta tasks share the generator's deltaManager, so stopGeneration's cancel reaches them.
   */
  protected GenerateDeltaFileTask createGenerateDeltaTask(BackupFile3 lastParent)
  {
    return new GenerateDeltaFileTask(this, lastParent, this.deltaManager);
  }

  protected UpdateHeaderRequestTask createUpdateHeaderTask(BackupFile3 lastParent)
    throws FileTaskException
  {
    return new UpdateHeaderRequestTask(this, lastParent, this.context, null, this.mapiManager);
  }

  protected boolean isStopped()
  {
    return this.stopped;
  }

  public final AppConfig getBackupSetContext() {
    return this.backupSetContext;
  }

  /**
   * While suspended, isFinished is false, so run() keeps waiting even with an empty queue.
   */
  public void setSuspended(boolean toggle) {
    this.suspended = toggle;
  }

  public boolean isSuspended() {
    return this.suspended;
  }

  public BackupSet getBackupSet() {
    return this.backupSet;
  }

  public String getServer() {
    return this.server;
  }

  public String getAccount() {
    return this.account;
  }

  public String getBackupSetId() {
    return this.backupSetId;
  }

  public String getBackupSetName() {
    return this.backupSetName;
  }

  /**
   * Queues a GEN_DELTA clone and adds its size to the expected delta total; the failure paths of
   * doGenerateDelta subtract that same size again.
   */
  public void queueEmptyFile(BackupFile3 bf)
  {
    bf = (BackupFile3)bf.clone();
    bf.setChangeType(FileChangeType.GEN_DELTA);

    this.statistics.addTotalDeltaBytes(bf.getFileSize());

    this.taskQueue.addGenerateDelta(bf);
  }

  /**
   * Queues a clone as NEW_FILE or NEW_DIRECTORY and counts it. Large enough files get the checksum
   * file path as their temp path when delta is enabled and block delta allowed.
   */
  public void queueNewFile(BackupFile3 bf) {
    bf = (BackupFile3)bf.clone();

    // Entries flagged isDeleted2 always get the checksum file as temp path and skip the delta size
    // checks.
    if (bf.isDeleted2()) {
      bf.setTempFilePath(this.backupSet.getChecksumFile(bf.getName(), this.localCopy).getAbsolutePath());

      bf.setChangeType(FileChangeType.NEW_FILE);

      this.statistics.countObject(bf, true);
      this.taskQueue.addNewFile(bf);
      return;
    }if (bf.isDir()) {
      bf.setChangeType(FileChangeType.NEW_DIRECTORY);
      this.statistics.countObject(bf, true);

      this.taskQueue.addNewFile(bf);
      return;
    }

    // Example with minDeltaSize 100: a 100-byte file does not qualify and a 101-byte file does; a
    // 0-byte file never qualifies, even with a negative minimum.
    if ((this.deltaEnabled) && (!BackupFile3.isDirectoryType(bf.getFileSystemObjectType())))
    {
      long fileSize = bf.getFileSize();
      boolean useDeltaThreshold = (fileSize > this.minDeltaSize) && (fileSize > 0L);

      if (useDeltaThreshold) {
        if (!this.blockDeltaAllowed) {
          if (!this.deltaWarned) {
            String _logMsg = this.resources.getMessage("BS_DELTA_BLOCK_NOT_ENABLED");
            this.backupSetEvent.fireLogWarnEvent(_logMsg);
            this.deltaWarned = true;
          }
        }
        else {
          String lastGoodDirectory = this.backupSet.getChecksumFile(bf.getName(), this.localCopy).getAbsolutePath();
          bf.setTempFilePath(lastGoodDirectory);
        }
      }
    }

    bf.setChangeType(FileChangeType.NEW_FILE);
    this.statistics.countObject(bf, true);

    this.taskQueue.addNewFile(bf);
  }

  /**
   * Queues a clone marked as a full ("F") update by default. When delta applies, it either queues
   * a GEN_DELTA entry through queueEmptyFile or logs why the full file is sent, then queues the
   * update.
   */
  public void queueUpdatedFile(BackupFile3 backupFile) {
    BackupFile3 bf = (BackupFile3)backupFile.clone();
    bf.setType("F");
    bf.setChangeType(FileChangeType.UPDATE_FILE);
    this.statistics.countObject(bf, true);

    if (debug) {
      System.out.println(new StringBuffer().append("[RequestGenerator] Delta enable? ").append(this.deltaEnabled).toString());
    }

    if ((!this.deltaEnabled) || (BackupFile3.isDirectoryType(bf.getFileSystemObjectType())))
    {
      this.taskQueue.addUpdatedFile(bf);
      return;
    }

    // An empty backup type is replaced once by the backup set's delta type and stays replaced for
    // later files.
    if ("".equals(this.backupType)) {
      this.backupType = this.backupSet.getDeltaType();
    }

    long fileSize = bf.getFileSize();
    boolean useDeltaThreshold = (fileSize > this.minDeltaSize) && (fileSize > 0L);

    if (debug) {
      System.out.println(new StringBuffer().append("[RequestGenerator] File size ").append(fileSize).append(", Min Delta File Size ").append(this.minDeltaSize).append(", threshold =").append(useDeltaThreshold).toString());

    }

    if (useDeltaThreshold) {
      if (!this.blockDeltaAllowed) {
        if (!this.deltaWarned) {
          String _logMsg = this.resources.getMessage("BS_DELTA_BLOCK_NOT_ENABLED");
          this.backupSetEvent.fireLogWarnEvent(_logMsg);
          this.deltaWarned = true;
        }
      }
      else
      {
        String lastGoodDirectory = this.backupSet.getChecksumFile(bf.getName(), this.localCopy).getAbsolutePath();
        // The checksum path is set before the checks below, so it is kept even when the file falls
        // back to a full update.
        bf.setChecksumPath(lastGoodDirectory);

        // Encrypted files are always sent in full; the reason is logged locally and to the server.
        if (bf.isEncrypted()) {
          String _logMsg = this.resources.getMessage("CORRUPTED_FULL_FILE_UPLOAD_FULL", bf.getFullPath());

          this.backupSetEvent.fireLogInfoEvent(_logMsg);
          this.backupSetEvent.fireLogServerInfoEvent(_logMsg);
        }
        else if ((backupFile.getNumOfDeltaMade() >= this.backupSet.getMaxDeltaCount()) && (this.backupSet.getMaxDeltaCount() != -1))
        {
          String[] s = { backupFile.getFullPath(), Integer.toString(this.backupSet.getMaxDeltaCount()) };

          String _logMsg = this.resources.getMessage("BS_DELTA_BLOCK_EXCEEDED_MAX_DELTA", s);

          this.backupSetEvent.fireLogInfoEvent(_logMsg);
          this.backupSetEvent.fireLogServerInfoEvent(_logMsg);
        }
        else if (!"F".equals(this.backupType)) {
          // Any type other than "F" turns the update into a delta-generation entry; returning here
          // keeps the file from also being queued as a full update.
          queueEmptyFile(bf);
          return;
        }
      }
    }
    this.taskQueue.addUpdatedFile(bf);
  }

  /**
   * Queues a delete whose type depends on the object. A link to a directory is tested before a
   * plain file-system object, so it gets DELETE_LINK_DIRECTORY rather than DELETE_LINK_FILE.
   */
  public void queueLink(BackupFile3 bf)
  {
    bf = (BackupFile3)bf.clone();

    if (bf.isFileSystemObjectToDir())
      bf.setChangeType(FileChangeType.DELETE_LINK_DIRECTORY);
    else if (bf.isFileSystemObject())
      bf.setChangeType(FileChangeType.DELETE_LINK_FILE);
    else if (bf.isDir())
      bf.setChangeType(FileChangeType.DELETE_DIRECTORY);
    else {
      bf.setChangeType(FileChangeType.DELETE_FILE);
    }
    this.taskQueue.addDeletedFile(bf);
    this.statistics.countObject(bf, true);
  }

  /**
   * Tags the clone MOVE_FILE and stores it through addMovedFile; queueMove uses this to record a
   * detected move.
   */
  public void queueDeleteFile(BackupFile3 bf) {
    bf = (BackupFile3)bf.clone();
    bf.setChangeType(FileChangeType.MOVE_FILE);
    this.taskQueue.addMovedFile(bf);
    this.statistics.countObject(bf, true);
  }

  /**
   * Tags the clone COPY_FILE and stores it through addCopyFile, counting it in the statistics.
   */
  public void queueDeletedDirectory(BackupFile3 bf) {
    bf = (BackupFile3)bf.clone();
    bf.setChangeType(FileChangeType.COPY_FILE);
    this.taskQueue.addCopyFile(bf);
    this.statistics.countObject(bf, true);
  }

  /**
   * Tags the clone UPDATE_HEADER and stores it through addHeaderUpdate, counting it in the
   * statistics.
   */
  public void queueMovedFile(BackupFile3 bf)
  {
    bf = (BackupFile3)bf.clone();
    bf.setChangeType(FileChangeType.UPDATE_HEADER);
    this.taskQueue.addHeaderUpdate(bf);
    this.statistics.countObject(bf, true);
  }

  /**
   * Stops first so run() exits and the pools are cancelled, then empties the table so nothing is
   * left to resume.
   */
  public void shutdown()
  {
    stopGeneration();
    this.taskQueue.clear();
  }

  /**
   * True once stopped, otherwise only when the table is empty and no delta generation is still
   * running.
   */
  public boolean isWorkDone()
  {
    if (this.stopped) {
      return true;
    }
    return (this.taskQueue.isEmpty()) && (!hasActiveDeltaTasks());
  }

  protected void markSourceDone()
  {
    this.sourceDone = true;
  }

  /**
   * Marks the FINISH type as done in the queue table.
   */
  protected void queueRefreshHeaders()
  {
    this.taskQueue.markTypeDone(FileChangeType.FINISH);
  }

  /**
   * Marks the UPDATE_FILE type as done in the queue table.
   */
  protected void queueReset()
  {
    this.taskQueue.markTypeDone(FileChangeType.UPDATE_FILE);
  }

  /**
   * Commits pending table changes; parseMove commits after every move it records.
   */
  protected void queueFlush()
  {
    this.taskQueue.commit();
  }

  protected boolean isSourceDone() {
    return this.sourceDone;
  }

  /**
   * Resolves the class once and caches it; loadClass turns a missing class into a
   * NoClassDefFoundError that keeps the original cause.
   */
  public Class getNewFileClass()
  {
    if (newFileClass == null)
      newFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile");
    return newFileClass;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  public Class getUpdatedFileClass() {
    if (updatedFileClass == null)
      updatedFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile");
    return updatedFileClass;
  }

  public Class getDeletedFileClass() {
    if (deletedFileClass == null)
      deletedFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile");
    return deletedFileClass;
  }

  public Class getCopyFileClass() {
    if (copyFileClass == null)
      copyFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile");
    return copyFileClass;
  }

  public Class getUpdatePermissionClass() {
    if (updatePermissionClass == null)
      updatePermissionClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatePermission");
    return updatePermissionClass;
  }

  public Class getMovedFileClass() {
    if (movedFileClass == null)
      movedFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile");
    return movedFileClass;
  }

  public Class getUpdateHeaderClass() {
    if (updateHeaderClass == null)
      updateHeaderClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader");
    return updateHeaderClass;
  }

  /**
   * Called from run()'s finally block, so listeners get this event whether the run finished or was
   * stopped.
   */
  protected void notifyNoMoreRequests()
  {
    this.backupSetEvent.fireNoMoreRequestEvent("");
  }

  public BackupSetEvent getBackupSetEvent() {
    return this.backupSetEvent;
  }

  /**
   * Turns a matched new/deleted pair into one move: the opposite entry is dropped, both are
   * uncounted (countObject with false), and bf is queued as a move.
   */
  protected void queueMove(BackupFile3 bf, BackupFile3 other)
  {
    this.taskQueue.remove(other);

    this.statistics.countObject(bf, false);
    this.statistics.countObject(other, false);

    queueDeleteFile(bf);
  }

  protected String getMovedFilesMessage() {
    return this.resources.getMessage("BS_GETTING_MOVED_FILES_LIST");
  }

  /**
   * Logs one total per change kind from the statistics; nothing is logged after a stop.
   */
  public void logTotals()
  {
    if (this.stopped) {
      return;
    }

    logCountMessage("BS_NEW_FILE_TOTAL", this.statistics.getNewFileCount());
    logCountMessage("BS_NEW_DIRECTORY_TOTAL", this.statistics.getDeletedDirCount());
    logCountMessage("BS_NEW_LINK_TOTAL", this.statistics.getNewLinkCount());
    logCountMessage("BS_UPDATED_FILE_TOTAL", this.statistics.getUpdatedFileCount());

    // The permission or resource total is logged only for permission backups or where resource
    // forks are supported, and the resource key wins when both hold.
    if (this.backupSet.isPermissionBackup() | Platform.resourceForkSupported)
    {
      logCountMessage(Platform.resourceForkSupported ? "BS_UPDATE_RESOURCE_TOTAL" :
        "BS_UPDATE_PERMISSION_TOTAL", this.statistics.getMovedFileCount());
    }

    logCountMessage("BS_DELETED_FILE_TOTAL", this.statistics.getDeletedFileCount());
    logCountMessage("BS_DELETE_DIRECTORY_TOTAL", this.statistics.getUpdatedDirCount());
    logCountMessage("BS_DELETED_LINK_TOTAL", this.statistics.getUpdatedLinkCount());

    logCountMessage("BS_MOVED_FILE_TOTAL", this.statistics.getMovedDirCount());
  }

  /**
   * Sends the message as a file status event with no path and progress -1, then as an info log
   * entry.
   */
  public void logBackupEvent(String logMessage) {
    FileStatusEvent lastGoodDirectory = new FileStatusEvent();
    lastGoodDirectory.message = logMessage;
    lastGoodDirectory.path = "";
    lastGoodDirectory.progress = -1;

    this.backupSetEvent.fireLogBackupEvent(lastGoodDirectory);
    this.backupSetEvent.fireLogInfoEvent(logMessage);
  }

  public void logCountMessage(String key, int count) {
    String logMessage = this.resources.getMessage(key, new Integer(count));

    logBackupEvent(logMessage);
  }

  /**
   * Finds moved files by pairing queued new files with queued deleted files of the same name,
   * modify time and size, replacing each pair with a single move entry. The completion message is
   * always logged, also when a stop ends the scan early.
   */
  public void parseMove() {
    String moving = this.resources.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", getMovedFilesMessage());
    FileStatusEvent fe = new FileStatusEvent();
    fe.message = moving;
    fe.path = "";
    fe.progress = -1;

    this.backupSetEvent.fireLogBackupEvent(fe);
    this.backupSetEvent.fireLogInfoEvent(moving);
    this.backupSetEvent.fireLogLocalInfoEvent(moving);
    BackupFileChangeKey lastKey = null;
    try
    {
      if (OnShallUploadWatcher.moveDebugEnabled) {
        BackupLogger.open("Move_Debug", 104857600L, 1000);
        BackupLogger.log(new StringBuffer().append("[RequestGenerator] [parseMove] start").toString());
      }

      // Example: 10 deleted files and 160 new ones gives 160 <= 160, so new files are walked and
      // matched against deleted ones; with 161 new files the deleted files are walked instead.
      int deleted = this.statistics.getDeletedFileCount();
      int newFiles = this.statistics.getNewFileCount();

      // Walk the smaller side: new files are matched against deleted ones unless they far outnumber them
      boolean checkNewToDeleted = newFiles <= deleted << 4;

      // The event to search for is the opposite of the side being walked, so every match pairs a
      // new entry with a deleted one.
      FileChangeType oppositeEvent = checkNewToDeleted ? FileChangeType.DELETE_FILE : FileChangeType.NEW_FILE;

      Iterator iter = checkNewToDeleted ? this.taskQueue.newFileIterator() : this.taskQueue.deletedFileIterator();

      while (iter.hasNext()) {
        if (this.stopped) {
          return;
        }

        BackupFile3 origin = (BackupFile3)iter.next();

        // When walking new files, the current entry's key is held and the previous one released;
        // the finally block releases the last key held.
        if (checkNewToDeleted) {
          if (lastKey != null) {
            this.taskQueue.releaseKey(lastKey);
          }
          lastKey = (BackupFileChangeKey)origin.getKey().clone();
        }

        // New entries flagged isDeleted2 are never treated as the target of a move.
        if ((!checkNewToDeleted) || (!origin.isDeleted2()))
        {
          String lastGoodDirectory = origin.getFullPath();

          fe = new FileStatusEvent();
          fe.message = moving;
          fe.path = lastGoodDirectory;
          fe.progress = -1;

          this.backupSetEvent.fireLogBackupEvent(fe);

          if (OnShallUploadWatcher.moveDebugEnabled) {
            System.out.println(new StringBuffer().append("[RequestGenerator] [parseMove] Checking '").append(lastGoodDirectory).append("'").toString());
          }

          String originName = new File(lastGoodDirectory).getName();
          long modifyTime = origin.getLongLastModified();

          long originSize = origin.getActualOrgFileSizeLong();

          // A match needs the same file name, the opposite change type, the same modify time and
          // the same original size; the parent folder may differ.
          Iterator iter2 = this.taskQueue.findMatches(originName, oppositeEvent, modifyTime, originSize);

          while (iter2.hasNext()) {
            BackupFile3 match = (BackupFile3)iter2.next();

            // When walking deleted files, new entries flagged isDeleted2 are skipped as matches.
            if ((!checkNewToDeleted) && (match.isDeleted2()))
            {
              continue;
            }
            BackupFile3 moveFile;
            // In both branches the move entry is a clone of the new file, carrying the deleted
            // file's path and backup job; the new entry is removed here and the deleted one in
            // queueMove.
            if (checkNewToDeleted) {
              moveFile = (BackupFile3)origin.clone();
              this.taskQueue.remove(origin);
              moveFile.encodeBackupJob(match.getFullPath());
              moveFile.setBackupJob(match.getInBackupJob());

              queueMove(moveFile, match);
            }
            else {
              moveFile = (BackupFile3)match.clone();
              this.taskQueue.remove(match);
              moveFile.encodeBackupJob(origin.getFullPath());
              moveFile.setBackupJob(origin.getInBackupJob());

              queueMove(moveFile, origin);
            }

            this.taskQueue.commit();
            // Only the first usable match is paired; the walk then moves on to the next origin.
            break;
          }
        }
      }
    } finally {
      if (OnShallUploadWatcher.moveDebugEnabled) {
        BackupLogger.log(new StringBuffer().append("[RequestGenerator] [parseMove] end").toString());
      }
      String done = this.resources.getMessage("BS_GENERAL_MSG", moving, this.resources.getMessage("BS_COMPLETE"));

      fe.message = done;
      fe.path = "";
      fe.progress = -1;

      this.backupSetEvent.fireLogBackupEvent(fe);
      this.backupSetEvent.fireLogLocalInfoEvent(done);
      this.backupSetEvent.fireLogInfoEvent(done);
      if (lastKey != null) {
        this.taskQueue.releaseKey(lastKey);
      }
    }

  }

  /**
   * Asks the server for the stored checksums of a file and returns them through a
   * DecodingInputStream. Any failure closes the partial stream and is rethrown as an IOException
   * with the DELTA_CHK_ERROR message, keeping the original as cause.
   */
  protected InputStream requestChecksum(String filename, String targetEntity, String backupType, String backupJob)
    throws IOException
  {
    InputStream in = null;
    ChecksumRequest cs = null;
    cs = new ChecksumRequest(this.server, this.account, this.backupSetId, "Current", filename, 1, this.backupSetContext, backupType, backupJob);
    try
    {
      in = cs.send();

      return new DecodingInputStream(in);
    } catch (Exception ex) {
      if (in != null) {
        in.close();
      }
      IOException e = new IOException(this.resources.getMessage("DELTA_CHK_ERROR", ex.getMessage()));
      e.initCause(ex);
      throw e;
    }
  }

  /**
   * Uses the generator's current backup type and caps the delta size by the backup set's ratio.
   */
  public boolean generateDelta(BackupFile3 backupFile)
    throws FileSetException
  {
    return generateDeltaWithRetry(backupFile, this.backupType, false);
  }

  /**
   * Returns true when backupFile now points at a finished delta file, or false when the file is to
   * be sent whole. Type "F" is set on the checksum, ratio and "F" paths; size errors are rethrown
   * and retryable errors start a new attempt after 60 seconds.
   */
  public boolean doGenerateDelta(BackupFile3 backupFile, String backupType, boolean fullSizeDelta, String checksumFile, String displayPath)
    throws MSExMessageExpt, FileSetException, FileTaskException, DeltaCorruptException, IOException, InterruptedException
  {
    if ("F".equals(backupType))
    {
      backupFile.setType("F");
      return false;
    }

    String sourceFile = backupFile.getFilePath();

    File fDelta = this.backupSet.getDeltaFile(backupFile.getName(), this.localCopy);

    String targetEntity = "";
    long lUpdatedFileSize = backupFile.getFileSize();
    InputStream in = null;

    int blockSize = backupFile.getDeltaBlockSize();
    File fChecksum = backupFile.getChecksumFile();
    try {
      // Incremental ("I") deltas are built against the file's backup job, all others against its
      // full backup job; the choice is also stored in the file on success.
      targetEntity = "I".equals(backupType) ? backupFile.getBackupJob() : backupFile.getFullBackupJob();

      in = requestChecksum(checksumFile, backupFile.getCrypto(), backupType, targetEntity);
    }
    catch (Exception e) {
      backupFile.setType("F");
      String _logMsg = encodeMessage(this.resources.getMessage("BS_DELTA_BLOCK_NO_CHECKSUM", displayPath));

      this.statistics.addTotalDeltaBytes(-lUpdatedFileSize);
      EventDetail detail = new EventDetail("gdt", _logMsg);
      this.backupSetEvent.fireLogInfoEvent(detail);
    }
    if (in == null) {
      backupFile.setType("F");
      return false;
    }

    DeltaGenerator deltaGenerator = null;
    String sType;
    try
    {
      if ("I".equals(backupType))
        sType = this.resources.getMessage("DELTA_INCREMENTAL");
      else {
        sType = this.resources.getMessage("DELTA_DIFFERENTIAL");
      }
      String sMessage = this.resources.getMessage("DELTA_GEN_DELTA_FILE", sType, targetEntity);

      String _logMsg = new StringBuffer().append(encodeMessage(sMessage)).append("(").append(checksumFile).append(")").toString();

      FileStatusEvent _fileMsg = new FileStatusEvent();
      _fileMsg.message = _logMsg;
      _fileMsg.path = displayPath;
      _fileMsg.progress = -1;

      this.backupSetEvent.fireLogBackupEvent(_fileMsg);

      EventDetail _infoMsg = new EventDetail("gdt", _logMsg);
      this.backupSetEvent.fireLogInfoEvent(_infoMsg);
      this.backupSetEvent.fireLogServerInfoEvent(_logMsg);

      if ((fChecksum == null) && (OnShallUploadWatcher.genDeltaDebugEnabled)) {
        this.backupSetEvent.fireLogInfoEvent(new StringBuffer().append("[RequestGenerator] genDelta ChecksumFile=null").toString());
      }
      // The folder for the new checksum file is created first; if that fails, the expected delta
      // bytes are taken back and the file goes without a delta.
      File checksumFile_parent = fChecksum.getParentFile();
      try {
        if (!checksumFile_parent.exists())
        {
          com.ixdaria.afc.util.FileUtil.mkdirs(checksumFile_parent, true);
        }
      } catch (Exception iOException) {
        String _logMsg2 = encodeMessage(iOException.getMessage());
        EventDetail infoing = new EventDetail("gdt", this.resources.getMessage("DELTA_CHK_ERROR", _logMsg2));

        this.backupSetEvent.fireLogErrorEvent(infoing);
        this.statistics.addTotalDeltaBytes(-lUpdatedFileSize);
        return false;
      }
      // MAPI mail is first exported into a folder named after the backup set id under the temp
      // directory; the exported file, not the mailbox path, becomes the delta source.
      if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
      {
        File mapiTempRoot = new File(new StringBuffer().append(this.backupSet.getTempDirectory()).append(File.separator).append(this.backupSet.getId()).toString());

        if (!mapiTempRoot.exists()) {
          com.ixdaria.afc.util.FileUtil.mkdirs(mapiTempRoot, true);
        }

        if (this.mapiManager == null) {
          throw new FileTaskException("MAPIExMessageBackupManager is not created");
        }

        String sourceFolder = new File(backupFile.getFullPath()).getParent();

        String storageFolder = mapiTempRoot.getAbsolutePath();
        String message_name = new StringBuffer().append(Long.toString(System.currentTimeMillis())).append(Integer.toHexString(this.context.nextSequence())).append("_upload").toString();

        String mail_eml = this.mapiManager.saveToMessage(sourceFolder, backupFile.getExMailId(), storageFolder, message_name);

        sourceFile = mail_eml;
      }

      // The checksums of the new version are written to the file's checksum file while the delta
      // is generated, with the file's delta block size.
      DataOutputStream out = new DataOutputStream(RestoreOutputStream.open(fChecksum.getPath()));
      try
      {
        DeltaWriter dw = new DeltaWriter(blockSize, out);

        boolean isDirectory = BackupFile3.isDirectoryType(backupFile.getFileSystemObjectType());

        // For VMware sets the hidden flag, not the object type, decides how the source is opened.
        if ("VMware Virtualization".equals(this.backupSet.getType())) {
          isDirectory = backupFile.isHidden();
        }

        // Example: a 1000-byte file with a maximum ratio of 50 allows at most 500 delta bytes; a
        // full-size delta removes the limit by using Long.MAX_VALUE.
        long lMaxDeltaSize = (fullSizeDelta) ? 9223372036854775807L : lUpdatedFileSize * this.backupSet.getMaxDeltaRatio() / 100L;

        int iRollingUnit = getRollingUnit(sourceFile);

        if (OnShallUploadWatcher.genDeltaDebugEnabled) {
          this.backupSetEvent.fireLogInfoEvent(new StringBuffer().append("[RequestGenerator] genDelta sFilePath=").append(sourceFile).append(" lUpdatedFileSize ").append(lUpdatedFileSize).append(" sDisplayPath=").append(displayPath).append(" fDelta =").append(fDelta.getAbsolutePath()).append(" iRollingUnit=").append(iRollingUnit).append(" lMaxDeltaSize=").append(lMaxDeltaSize).toString());
        }

        // For FILE sets -1 is passed instead of the file size; the other types pass the size known
        // when the file was queued.
        if ("FILE".equals(this.backupSet.getType()))
          deltaGenerator = new DeltaGenerator(dw, this.deltaManager, sourceFile, -1L, displayPath, fDelta, in, null, iRollingUnit, lMaxDeltaSize);
        else
          deltaGenerator = new DeltaGenerator(dw, this.deltaManager, sourceFile, lUpdatedFileSize, displayPath, fDelta, in, null, iRollingUnit, lMaxDeltaSize);

        // Counters are reset before generation because the delta listener reads and updates them
        // through the static accessors while generate runs.
        this.deltaEvent = new SummaryEvent();
        this.deltaEvent.title = new StringBuffer().append("[").append(sType).append("]").toString();
        this.deltaEvent.path = displayPath;

        this.deltaBytes = 0L;
        this.currentFileSize = lUpdatedFileSize;

        this.backupSetEvent.fireLogDeltaEvent(this.deltaEvent);

        try
        {
          // The server checksums are loaded completely before the source is opened, and the
          // checksum stream is closed right after.
          deltaGenerator.loadChecksums();
        }
        finally {
          in.close();
        }

        // The source is wrapped for read-ahead and always closed, even when generate throws.
        InputStream src = this.backupSet.openInputStream(sourceFile, isDirectory, this.dataSource, null);
        try
        {
          src = ReadAheadInputStream.wrap(src);
          deltaGenerator.generate(src);
        } finally {
          src.close();
        }
      } finally {
        out.close();
      }
    }
    catch (RetryableDeltaException e)
    {
      if (com.ixdaria.afc.util.FileUtil.exists(fDelta)) {
        com.ixdaria.afc.util.FileUtil.delete(fDelta);
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fChecksum)) {
        com.ixdaria.afc.util.FileUtil.delete(fChecksum);
      }

      this.statistics.addDeltaBytes(-this.deltaBytes);

      String sString = this.resources.getMessage("DELTA_RETRY_GET_CHECKSUM", displayPath, new Long(60L));
      EventDetail infoing = new EventDetail("gdt", sString);
      this.backupSetEvent.fireLogInfoEvent(infoing);

      FileStatusEvent _fileMsg = new FileStatusEvent();
      _fileMsg.message = sString;
      _fileMsg.path = "";
      _fileMsg.progress = -1;

      this.backupSetEvent.fireLogBackupEvent(_fileMsg);

      this.throttle.sleep(60000L);

      return generateDeltaWithRetry(backupFile, backupType, fullSizeDelta);
    }
    catch (DeltaSkipException e) {
      this.statistics.addDeltaBytes(-this.deltaBytes);
      this.statistics.addTotalDeltaBytes(-lUpdatedFileSize);

      if (com.ixdaria.afc.util.FileUtil.exists(fDelta)) {
        com.ixdaria.afc.util.FileUtil.delete(fDelta);
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fChecksum)) {
        com.ixdaria.afc.util.FileUtil.delete(fChecksum);
      }

      return false;
    }
    catch (DeltaRatioException e)
    {
      this.statistics.addDeltaBytes(-this.deltaBytes);
      this.statistics.addTotalDeltaBytes(-lUpdatedFileSize);
      String[] s = { displayPath, Long.toString(this.backupSet.getMaxDeltaRatio()) };

      String displayMessage = encodeMessage(this.resources.getMessage("BS_DELTA_BLOCK_OVER_RATIO", s));

      EventDetail detail = new EventDetail("gdt", displayMessage);
      this.backupSetEvent.fireLogInfoEvent(detail);
      this.backupSetEvent.fireLogServerInfoEvent(displayMessage);

      backupFile.setType("F");

      if (com.ixdaria.afc.util.FileUtil.exists(fDelta)) {
        com.ixdaria.afc.util.FileUtil.delete(fDelta);
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fChecksum)) {
        com.ixdaria.afc.util.FileUtil.delete(fChecksum);
      }

      return false;
    }
    catch (DeltaSizeException e)
    {
      this.statistics.addDeltaBytes(-this.deltaBytes);
      this.statistics.addTotalDeltaBytes(-lUpdatedFileSize);
      if (OnShallUploadWatcher.genDeltaDebugEnabled) {
        this.backupSetEvent.fireLogInfoEvent(new StringBuffer().append("[RequestGenerator] genDelta Error").append(checksumFile).append(" Reason=").append(e.getMessage()).toString());
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fDelta)) {
        com.ixdaria.afc.util.FileUtil.delete(fDelta);
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fChecksum)) {
        com.ixdaria.afc.util.FileUtil.delete(fChecksum);
      }

      onError(e);
      throw e;
    }
    catch (DeltaCorruptException e) {
      this.statistics.addDeltaBytes(-this.deltaBytes);
      this.statistics.addTotalDeltaBytes(-lUpdatedFileSize);
      String sMsg = this.resources.getMessage("DS_DELTA_CORRUPT", displayPath);
      String displayMessage = encodeMessage(new StringBuffer().append(sMsg).append(FileBackupException.getStackTraceText(e)).toString());

      EventDetail detail = new EventDetail("gdt", displayMessage);
      this.backupSetEvent.fireLogInfoEvent(detail);
      this.backupSetEvent.fireLogServerInfoEvent(displayMessage);

      if (OnShallUploadWatcher.genDeltaDebugEnabled) {
        this.backupSetEvent.fireLogInfoEvent(new StringBuffer().append("[RequestGenerator] genDelta Error").append(checksumFile).append(" Reason=").append(e.getMessage()).toString());
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fDelta)) {
        com.ixdaria.afc.util.FileUtil.delete(fDelta);
      }
      if (com.ixdaria.afc.util.FileUtil.exists(fChecksum)) {
        com.ixdaria.afc.util.FileUtil.delete(fChecksum);
      }

      onError(e);

      return false;
    }
    finally
    {
      in.close();
    }

    // Example: a 250-byte delta for a 1000-byte file gives 250 * 100 / 1000 = 25 percent in the
    // summary.
    long lDeltaSize = fDelta.length();
    long lPercent = lDeltaSize * 100L / lUpdatedFileSize;

    Object[] messageArgs = { com.ixdaria.afc.util.SizeFormatter.format(lDeltaSize), com.ixdaria.afc.util.SizeFormatter.format(lUpdatedFileSize), Long.toString(lPercent) };
    String sInfo = this.resources.getMessage("DB_DELTA_GENERATE_SUMMARY", messageArgs);
    String displayMessage = encodeMessage(new StringBuffer().append(sInfo).append(" (").append(displayPath).append(")").toString());

    EventDetail detail = new EventDetail("gdt", displayMessage);
    this.backupSetEvent.fireLogInfoEvent(detail);
    this.backupSetEvent.fireLogServerInfoEvent(displayMessage);

    // From here on the backup file describes the delta: its type, data file, size, base job and
    // the checksum computed during generation.
    backupFile.setType(backupType);

    backupFile.setFile(fDelta);
    backupFile.setFileSize(fDelta.length());

    backupFile.setFullBackupJob(targetEntity);

    backupFile.setCheckSum(deltaGenerator.getChecksum());

    return true;
  }

  /**
   * Works out the display path (a readable mail path for MAPI sets), runs doGenerateDelta and
   * turns every failure except a size mismatch into a logged false. The finally block always
   * clears the delta display.
   */
  public boolean generateDeltaWithRetry(BackupFile3 backupFile, String backupType, boolean fullSizeDelta)
    throws FileSetException
  {
    String sourceFile = backupFile.getFullPath();
    String displayPath = "Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()) ? MAPINodes.getDisplayPath(sourceFile, backupFile.getExMailSubject(), this.backupSet.getBackupSetRoot(), this.mapiManager) : sourceFile;
    try
    {
      return doGenerateDelta(backupFile, backupType, fullSizeDelta, sourceFile, displayPath);
    }
    catch (DeltaSizeException e) {
      String lastGoodDirectory = this.resources.getMessage("BS_RETRIEVED_FILE_SIZE_INCORRECT", sourceFile, new Long(e.getExpectedSize()), new Long(e.getActualSize()));

      this.backupSetEvent.fireLogErrorEvent(lastGoodDirectory);
      this.backupSetEvent.fireLogServerErrorEvent(lastGoodDirectory);
      throw new FileSetException(e.getMessage());
    }
    catch (Exception e) {
      String _logMsg = this.resources.getMessage("DS_DELTA_CORRUPT", displayPath);
      String displayMessage = encodeMessage(new StringBuffer().append(_logMsg).append(FileBackupException.getStackTraceText(e)).toString());

      EventDetail detail = new EventDetail("gdt", displayMessage);
      this.backupSetEvent.fireLogInfoEvent(detail);
      this.backupSetEvent.fireLogServerInfoEvent(displayMessage);

      if (OnShallUploadWatcher.genDeltaDebugEnabled)
        this.backupSetEvent.fireLogInfoEvent(new StringBuffer().append("[RequestGenerator] genDelta Error").append(sourceFile).append(" Reason=").append(e.getMessage()).toString());

      onError(e);

      return false;
    }
    finally {
      this.deltaEvent = new SummaryEvent();
      this.backupSetEvent.fireLogDeltaEvent(this.deltaEvent);
    }
  }

  public FileProgressTracker getStatistics()
  {
    return this.statistics;
  }

  /**
   * True only when no work is queued or generating, the filter reports done, the generator is not
   * suspended and no request task is active.
   */
  public boolean isFinished() {
    boolean canStop = true;

    if (this.backupFilter != null) {
      canStop = this.backupFilter.isDone();
    }

    return (isWorkDone()) && (canStop) && (!isSuspended()) && (this.requestPool.getActiveCount() == 0);
  }

  /**
   * Synchronized and run at most once: the first call sets stopped, stops both pools, interrupts
   * encrypted input streams and cancels the running delta.
   */
  public synchronized void stopGeneration()
  {
    if (this.stopped) {
      return;
    }

    this.stopped = true;

    this.requestPool.stop(true);
    this.generateGroup.stop(true);

    EncryptedFileInputStream.interruptAll();
    this.deltaManager.cancel("");
  }

  /**
   * Default rolling unit of -1, passed straight to DeltaGenerator; subclasses can choose one per
   * path.
   */
  protected int getRollingUnit(String path) {
    return -1;
  }

  /**
   * Returns the text after the last dot, or "" when there is none: "a.tar.gz" gives "gz", "README"
   * gives "".
   */
  protected String getFileExtension(String path) {
    int extOff = path.lastIndexOf(".");

    if (extOff == -1) {
      return "";
    }

    return path.substring(extOff + 1);
  }

  /**
   * Local-copy runs wrap every message with the local-copy label, so their log lines are told
   * apart from the main backup's.
   */
  protected String encodeMessage(String message)
  {
    if (this.localCopy) {
      return this.resources.getMessage("BS_GENERAL_MSG", this.resources.getMessage("BS_LOCAL_COPY"), message);
    }

    return message;
  }

  /**
   * Counts only tasks active in the delta pool; request tasks are checked separately in
   * isFinished.
   */
  public boolean hasActiveDeltaTasks()
  {
    return this.generateGroup.getActiveCount() > 0;
  }

  /**
   * Example: backup set id 42 gives "[RequestGenerator.ConcurrencyManager] BackupSet=42".
   */
  protected String getConcurrencyName()
  {
    return new StringBuffer().append("[RequestGenerator.ConcurrencyManager] BackupSet=").append(this.backupSetId).toString();
  }

  /**
   * Queues a clone as a FINISH entry; run() holds it back while a delta task it depends on is
   * still running.
   */
  public void queueHeaderUpdate(BackupFile3 bf)
  {
    bf = (BackupFile3)bf.clone();
    bf.setChangeType(FileChangeType.FINISH);

    this.taskQueue.addFinish(bf);
  }

  /** A task's state changed (e.g. it was cancelled): the run loop looks again at once. */
  public void update()
  {
    this.throttle.wakeUp();
  }

  /**
   * Empty hooks for subclasses; onError is called from the delta failure paths with the exception
   * that ended the attempt.
   */
  public void onInit()
  {
  }

  public void onError(Exception error)
  {
  }

  /**
   * Re-adds a clone through addUpdatedFile without changing its change type; synchronized so
   * concurrent callers add one at a time.
   */
  public synchronized void requeueFile(BackupFile3 fileTask) {
    fileTask = (BackupFile3)fileTask.clone();
    this.taskQueue.addUpdatedFile(fileTask);
  }

  /**
   * Drops the task without notice when shouldSkip(false) is true; callers remove the table entry
   * either way.
   */
  public void submitTask(com.ixdaria.afc.util.ConcurrencyManager pool, BackupRequestTask requestTask, String requestName)
  {
    if (!shouldSkip(false))
      pool.submit(requestTask, requestName);
  }

  /**
   * Default never skips; run() asks with true before a round, and submitTask asks with false per
   * task.
   */
  protected boolean shouldSkip(boolean blockAction)
  {
    return false;
  }

  // Accessors used by the delta listener classes of this package
  static long getCurrentFileSize(RequestGenerator generator)
  {
    // Static so the delta listener classes can reach the private counters without public
    // accessors.
    return generator.currentFileSize;
  }

  static long getDeltaBytes(RequestGenerator generator)
  {
    return generator.deltaBytes;
  }

  /**
   * Returns the value just stored, so a caller can set and use it in one expression.
   */
  static long setDeltaBytes(RequestGenerator generator, long deltaBytes)
  {
    generator.deltaBytes = deltaBytes;
    return deltaBytes;
  }
}
