/*
 * Runs one backup job of a backup set from start to finish. runBackup wraps doBackup and
 * mergeDelta with the listener, heartbeat, status logger and IPC setup, and always tears these
 * down in reverse order. doBackup checks the job, the working directory, the selection and any
 * concurrent backup, takes an optional snapshot, and then builds up to two pipelines: a local copy
 * (localTree, localChangeFile, localBackup) and an offsite one (remoteTree, requestGenerator,
 * remoteBackup). uploadBackupFiles lists the backup paths once per pipeline into a change file,
 * whose consumer threads run alongside, and then commits. The volatile stopped flag is polled
 * between phases, and subclasses adjust the flow through the empty protected hooks.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obc.core.bset.file.ShadowExpt;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the backup of a file backup set to the offsite and local copy destinations.
 */
public class BackupSetCmd extends BackupTask
{

	/**
	 * IPC thread for this set's own running file. It is created in createIpcThreads, started after
	 * the concurrency check and stopped at the end of doBackup's final cleanup.
	 */
	protected BackupIpcThread ownIpcThread = null;

	/**
	 * Optional second IPC thread; every use here tolerates null. When it is set and running,
	 * isAnotherBackupRunning reports a concurrent backup whatever the backup type.
	 */
	protected BackupSetIpcThread otherIpcThread = null;

	/**
	 * Heartbeat thread built in the constructor; runBackup starts it first and requests its stop
	 * only after the status logger has stopped.
	 */
	private PipeHeartbeatThread monitorThread = null;

	/**
	 * Registered for the whole of runBackup and removed in its outermost finally, so a finished
	 * job no longer receives events.
	 */
	private EventListener eventListener = new BackupEventListener(this);

	/**
	 * Evaluated once when the class loads: true inside the scheduler process or when the system
	 * property equals "true" in any letter case. It selects the SCHEDULE backup mode, mounts
	 * network shares before the job and prints console messages when a job is skipped.
	 */
	public static final boolean schedulerEnabled = Platform.isSchedulerProcess() || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obcs.sch.scheduler"));

	/**
	 * Set at the end of doBackup's cleanup and on impersonation failure; volatile so other threads
	 * see the change.
	 */
	protected volatile boolean done = false;

	/**
	 * Polled before each phase and in the path loop; once true, the current phase returns early.
	 * This class never sets it, so it is expected to change from another thread, hence volatile.
	 */
	protected volatile boolean stopped = false;

	/**
	 * Sleep timer used between the retries of logStartBackup.
	 */
	protected com.ixdaria.afc.util.SleepTimer waiter = new com.ixdaria.afc.util.SleepTimer();

	/**
	 * Static, so one limiter is shared by the request generators and dispatchers of every
	 * BackupSetCmd in the process.
	 */
	protected static BackupOptions slotLimiter = new SemaphoreLimiter(2);

	// request generator
	protected com.ixdaria.obc.core.bset.file.RequestGenerator requestGenerator = null;

	protected BackupSet backupSet;

	/**
	 * Its getStatus value is sent to the server both when the job starts and when it ends.
	 */
	protected BackupOptions2 backupStatus;

	/**
	 * Either the given name or, when the constructor receives an empty string, one generated by
	 * the backup set; it names the job folder at the local destination and the server records.
	 */
	protected String jobName;

	// backup logger for local
	protected BackupJobLogger localMonitor;

	/**
	 * Created only when local copy is enabled, with its log under the local copy destination;
	 * closed in stopStatusLogger.
	 */
	protected BackupToLocalLogger localTracker = null;

	// Backup change file
	protected com.ixdaria.obc.core.bset.file.BackupSetChangeFile remoteBackup;

	/**
	 * Stays null when local copy setup fails, which makes uploadBackupFiles skip the local pass.
	 */
	protected com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal localBackup;

	/**
	 * takeSnapshot always assigns this, even when no snapshot is taken; later code checks
	 * IsSnapShotCreated before relying on a snapshot.
	 */
	protected ShadowCopy shadowCopy = null;

	/**
	 * Needs both platform support and the set's option; takeSnapshot also requires a paid edition
	 * and at least one fixed drive.
	 */
	protected boolean snapshotEnabled;

	protected boolean paidEdition;

	/**
	 * True on non-embedded, non-Windows platforms that have Unix permissions; setPermission runs
	 * chmod when this or the embedded flag holds.
	 */
	protected static boolean needsChmod = !Platform.isEmbedded && !Platform.isWindows && !Platform.hasNoUnixPermissions;

	/**
	 * Severity passed to fireCompletedEvent; logBackupResult may change it to "erro" or "warn"
	 * before stopStatusLogger reads it.
	 */
	protected String logLevel = "info";

	/**
	 * Consumer of the local change file, run on localBackupThread; it is built only during local
	 * copy setup.
	 */
	protected com.ixdaria.obc.core.bset.file.LocalBackupTask localChangeFile = null;

	protected String backupType;

	/**
	 * True when the product supports local copy and the set enables it; enableSeedLoad also forces
	 * it on.
	 */
	protected boolean localCopyEnabled = false;

	protected boolean suspended = false;

	protected String backupLabel;

	/**
	 * Per-job status directory; runBackup deletes it at the end, and skipRunningBackup clears it
	 * when it holds warning or error flags.
	 */
	protected File statusDir;

	/**
	 * getRemoteFileList dereferences this after its builder thread has joined, so the builder must
	 * have assigned it by then.
	 */
	protected com.ixdaria.obc.core.bset.file.RemoteBdb remoteTree = null;

	/**
	 * Tree of the files already at the local destination, built by readExtraLocalBackupFolder; it
	 * is stopped and closed in doBackup's inner finally.
	 */
	protected com.ixdaria.obc.core.bset.file.LocalBackupBdb localTree = null;

	/**
	 * Backup set opened read-write at the local destination; released in doBackup's outer finally.
	 */
	private com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet localDestination = null;

	protected Thread remoteTreeThread;

	protected Thread requestThread;

	protected Thread localBackupThread = null;

	// Prepare condition to break the backup session
	protected boolean proceed = true;

	/**
	 * Message key passed to EndBackup and, resolved through obcRes, to logBackupResult; its value
	 * at the end of runBackup decides which of the three outcomes is logged.
	 */
	public String stopSuccessKey = "BS_STOP_SUCCESS";

	/** offsite backup is performed if set true */
	public boolean offsiteEnabled = false;

	/** local copy destination path */
	public String localCopyDest;

	/** Seed Load or Local Copy */
	public boolean seedLoad = false;

	/**
	 * Holds the UploadHook only while uploadBackupFiles runs.
	 */
	private com.ixdaria.afc.util.HookRegistry hookRegistry = new com.ixdaria.afc.util.HookRegistry();

	/** Indicate whether the backup job is a historical backup job */
	public boolean historicalBackup = false;

	/**
	 * Set when another backup is running; it suppresses logFinalStatus.
	 */
	public boolean scheduledSkip = false;

	public BackupSetCmd(AppConfig appConfig, BackupSet backupSet, String jobName, BackupSetEvent event, String backupType)
	{
		// Uses the label "FILE".
		this(appConfig, backupSet, jobName, "FILE", event, backupType);
	}

	public BackupSetCmd(AppConfig appConfig, BackupSet backupSet, String jobName, String backupLabel, BackupSetEvent event, String backupType)
	{
		// The destination flags come from the set and the product, and statusDir is computed from
		// the final job name.
		super(appConfig, event);
		this.backupSet = backupSet;
		this.backupType = backupType;
		backupStatus = new BackupOptions2();
		snapshotEnabled = Platform.supportsShadowCopy && backupSet.isShadowCopyEnabled();
		paidEdition = appConfig.getBackupSetList().isPaidEdition();
		localCopyEnabled = AppConfig.getProduct().isLocalCopySupported() && backupSet.getLocalCopySettings().isEnabled();
		// Offsite stays on unless local copy is enabled and its settings skip offsite. For
		// example, local copy on with skip set gives false; local copy off gives true whatever the
		// skip setting.
		offsiteEnabled = !localCopyEnabled || !backupSet.getLocalCopySettings().isSkipOffsite();
		this.localCopyDest = backupSet.getLocalCopyDestination();
		// An empty job name makes the backup set generate one.
		if("".equals(jobName))
		{
			this.jobName = backupSet.createJobName();
		} else
		{
			this.jobName = jobName;
		}
		this.backupLabel = backupLabel;
		monitorThread = new PipeHeartbeatThread(context);
		statusDir = getStatusDir(appConfig, backupSet, this.jobName);
		// The retry delay of RequestSender is reset for every new command.
		RequestSender.resetRetryDelay();
	}

	// create the IpcThread for each backup
	protected void createIpcThreads()
	{

		if(IpcThread.debugEnabled)
		{
			String msg = com.ixdaria.obc.core.BackupLogger.format("BackupSetCmd", "createIpcThreads()", "Create BackupIpcThread, IpcDir:" + backupSet.getIpcDir() + ", BackupIpcRunningStatus:" + getIpcRunningStatus());
			backupSetEvent.fireLogInfoEvent(msg);
		}
		// Only creates the thread; startIpcThreads starts it later in doBackup, after the
		// concurrency check.
		ownIpcThread = new BackupIpcThread(backupSet.getIpcDir(), getIpcRunningStatus(), backupSetEvent);
		if(IpcThread.debugEnabled)
		{
			String msg = com.ixdaria.obc.core.BackupLogger.format("BackupSetCmd", "createIpcThreads()", ownIpcThread.getName() + " BackupIpcThread Created");
			backupSetEvent.fireLogInfoEvent(msg);
		}
	}

	/**
	 * Start backup with log-start/log-complete.
	 */
	public void runBackup()
	{
		// Setup and teardown nest: listener, heartbeat, status logger, IPC threads, then the job.
		// Each finally undoes one step in reverse order, so a failure at any step still releases
		// everything set up before it.
		backupSetEvent.addListener(eventListener);
		try
		{
			monitorThread.start();
			try
			{
				startStatusLogger();
				try
				{
					createIpcThreads();
					try
					{
						com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "Execute...");
						doBackup();
						mergeDelta();
					} catch (Throwable e)
					{
						com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "fireInterruptedBySystemEvent");
						backupSetEvent.fireInterruptedBySystemEvent("");
						backupSetEvent.fireLogErrorEvent(getErrorMessage(e));
					} finally
					{
						// Runs whether or not the job succeeded; the status and local copy temp
						// directories are removed before the results are sent.
						cleanup();
						com.ixdaria.afc.util.FileUtil.deleteAll(statusDir);
						com.ixdaria.afc.util.FileUtil.deleteAll(backupSet.getLocalCopyTempDir());
						// skip update backup status when historical
						// backup
						if(!historicalBackup)
							logEndBackup(); // Update backup status
						// logBackupResult sets logLevel, which stopStatusLogger reads in the
						// enclosing finally, so this call must stay before it.
						logBackupResult(obcRes.getMessage(stopSuccessKey)); // Update
						// backup
						// progress
					}
				} finally
				{
					stopStatusLogger();
				}
			} finally
			{
				monitorThread.requestStop();
			}
		} finally
		{
			backupSetEvent.removeListener(eventListener);
		}
	}

	/**
	 * Start thread
	 */
	public void run()
	{
		try
		{
			runBackup();
		} catch (Throwable ex)
		{
			// Last resort for throwables that escape runBackup's own teardown.
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Hook for subclasses, called after the backup has run.
	 */
	protected void cleanup()
	{

	}

	/**
	 * Hook for subclasses, called before the working directory is checked.
	 *
	 * @throws IOException
	 */
	protected void prepareBackup() throws IOException
	{

	}

	/**
	 * Main backup logic, implemented as template functions.
	 *
	 * @throws MSExchangeExpt
	 * @throws SQLException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	private void doBackup() throws MSExchangeExpt, IOException, InterruptedException, SQLException
	{
		// The job check, module preparation and working directory checks run before the guarded
		// section. That section's finally always shuts down the generators, releases the local
		// destination and stops the IPC threads. Returns taken before that section skip that
		// cleanup.
		com.ixdaria.obc.core.bset.file.BackupRequestTask.enableBackupPrivilege2(backupSet, backupSetEvent);
		if(winUtil != null)
			winUtil.setPriority(16384);
		try
		{
			// A BackupJobException means the job is older than the latest job at a destination.
			// The job is then treated as historical, so runBackup skips logEndBackup.
			checkBackupJob();
		} catch (BackupJobException aje)
		{
			// skip in case of historical backup
			historicalBackup = true;
			backupSetEvent.fireStopByJobInterruptedEvent(obcRes.getMessage("HISTORICAL_BACKUP_JOB") + ": " + jobName);
			return;
		}

		try
		{
			// A failure here is logged and ends the job before anything else starts.
			prepareModules();
		} catch (Exception e)
		{
			backupSetEvent.fireLogErrorEvent(e.getMessage());
			return;
		}
		// In the scheduler, shares are connected first; when impersonation is required and fails,
		// the job ends and is marked done.
		if(schedulerEnabled)
		{
			prepareScheduledBackup(backupSet);
			if(context.isStopOnImpersonationFailure() && !com.ixdaria.obc.core.bset.file.BackupRequestTask.enableImpersonateUser(backupSet, backupSetEvent))
			{
				backupSetEvent.fireLogErrorEvent("Impersonation failed when failed impersonation is enabled. Backup is stopped.");
				done = true;
				return;
			}
		}
		// A subclass can clear proceed in prepareBackup to end the job quietly.
		prepareBackup();
		if(!proceed)
			return;
		String tempDirName = backupSet.getTempDir();
		// The working directory must exist and be writable; otherwise the job ends with an error
		// before any thread starts.
		if(!backupSet.isDirExist(new File(tempDirName)))
		{
			String msg = obcRes.getMessage("TEMP_DIR_NOT_EXIST") + " " + obcRes.getMessage("TEMP_DIR") + " = " + "\"" + tempDirName + "\"";
			backupSetEvent.fireLogErrorEvent(msg);
			return;
		} else if(!backupSet.isDirWritable(new File(tempDirName)))
		{
			String msg = obcRes.getMessage("TEMP_DIR_ACCESS_DENIED") + " " + obcRes.getMessage("TEMP_DIR") + " = " + "\"" + tempDirName + "\"";
			backupSetEvent.fireLogErrorEvent(msg);
			return;
		} else
		{
			String logMessage = obcRes.getMessage("BS_USING_WORKING_DIR");
			FileStatusEvent e = new FileStatusEvent();
			e.message = logMessage;
			e.detail = tempDirName;
			e.progress = -1;
			backupSetEvent.fireLogBackupEvent(e);
			logMessage = obcRes.getMessage("BS_GENERAL_MSG", logMessage, tempDirName);
			backupSetEvent.fireLogLocalInfoEvent(logMessage);
			backupSetEvent.fireLogServerInfoEvent(logMessage);
			backupSetEvent.fireLogInfoEvent(logMessage);
		}
		if(winUtil != null)
		{
			// Sends the start notice to the message pipe slot named after the home directory;
			// stopStatusLogger sends the matching finish notice.
			String pSlotPath0 = winUtil.getMessagePipeSlotPath() + File.separator + context.getHomeDir().getCanonicalFile().getName();
			winUtil.sendPipe(pSlotPath0, obcRes.getMessage("BS_START_BACKUP", backupSet.getName()));
		}

		try
		{
			// Non-embedded NAS builds need the JVM royalty option; without it the job ends with a
			// warning.
			if(!Platform.isEmbedded && Platform.isNas && !context.getBackupSetList().isNasJvmRoyaltyEnabled())
			{
				backupSetEvent.fireLogWarnEvent(obcRes.getMessage("NAS_ENABLE_JVM_ROYALTY"));
				return;
			}

			// Nothing selected means no sources, no filters and no other selection.
			if(backupSet.getSourceList().isEmpty() && backupSet.getFilterList().isEmpty() && !backupSet.hasOtherSelection())
			{
				backupSetEvent.fireLogWarnEvent(obcRes.getMessage("NO_FILE_SELECTED_BACKUP"));
				backupSetEvent.fireLogLocalWarnEvent("NO_FILE_SELECTED_BACKUP");
				return;
			}

			BackupSkipResult bsetHelper = new BackupSkipResult();
			// Checked before this job starts its own IPC threads. A concurrent backup marks the
			// job as a scheduled skip, which suppresses logFinalStatus.
			if(isAnotherBackupRunning(bsetHelper))
			{
				scheduledSkip = true;
				skipRunningBackup(bsetHelper.getStatus());
				return;
			}

			// The IPC threads start, then the snapshot hook and the snapshot run, all before
			// either destination is read or scanned.
			startIpcThreads(); // Start IPC thread
			beforeShadowCopy();
			takeSnapshot(); // Take a snapshot if necessary
			try
			{
				boolean allFileRead = backupSet.isAllFileRead();
				// Local copy setup opens the destination set, ensures its job folder, reads what
				// it holds, then builds the task and the change file. Each step depends on the one
				// before it. A failure is logged and leaves localBackup null, so the local pass is
				// skipped.
				if(!stopped && localCopyEnabled)
				{
					if(com.ixdaria.afc.util.StringUtil.isNotEmpty(localCopyDest) && backupSet.isDirExist(new File(localCopyDest)))
					{
						if(!backupSet.isDirWritable(new File(localCopyDest)))
						{
							String msg = obcRes.getMessage("COMMON_ERROR", obcRes.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_ACCESS_DENIED")) + " " + obcRes.getMessage("DESTINATION") + " = \"" + localCopyDest + "\"";
							// Seed load messages are not prefixed with the local copy label.
							if(!seedLoad)
								msg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), msg);
							backupSetEvent.fireLogErrorEvent(msg);
							backupSetEvent.fireLogLocalErrorEvent(msg);
						} else
						{
							com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "LocalCopy backup getBFS");
							try
							{
								// Opened read-write; released in the outer finally even when later
								// steps fail.
								localDestination = (com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet) com.ixdaria.obc.core.AppConfig.fileStorage.openBackupSet(localCopyDest, backupSet.getId(), backupSet.getName(), "rw", new GeneralEvent());

								File backupJobPath = BackupFileSystem.getJobDir(localCopyDest, backupSet.getId(), jobName);
								com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", " Check backup Job dir");
								if(!com.ixdaria.afc.util.FileUtil.exists(backupJobPath))
								{
									backupSetEvent.fireLogInfoEvent("[BackupSetCmd] Make backup Job dir");
									com.ixdaria.afc.util.FileUtil.mkdirs(backupJobPath);
								}

								com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "readExtraLocalBackupFolder");
								readExtraLocalBackupFolder(localDestination);

								com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "createBackupToLocal");
								createBackupToLocal(localDestination);
								com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", " createBDB");
								localChangeFile.loadBfTable();

								com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "createBackupSetChangeFileLocal");
								// Uses localTree and localChangeFile, so it must come after both
								// are built.
								createBackupSetChangeFileLocal(allFileRead);
							} catch (Throwable error)
							{
								error.printStackTrace();
								// Add prompt of error if fail to
								// do local copy or seed load

								String msg = "Unable to do " + (seedLoad ? "Seed Load" : "LocalCopy") + ", Error = " + error.getMessage();
								backupSetEvent.fireLogErrorEvent(msg);
								backupSetEvent.fireLogLocalErrorEvent(msg);
							}

						}
					} else
					{
						String msg = obcRes.getMessage("COMMON_ERROR", obcRes.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST")) + " " + obcRes.getMessage("DESTINATION") + " = " + "\"" + localCopyDest + "\"";
						if(!seedLoad)
							msg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), msg);
						backupSetEvent.fireLogErrorEvent(msg);
						backupSetEvent.fireLogLocalErrorEvent(msg);
					}
				}

				// Offsite setup fetches the remote list, then creates the generator and loads its
				// table, then the change file, which compares against remoteTree and sends through
				// the generator. A failure is logged and leaves remoteBackup null.
				if(!stopped && offsiteEnabled)
				{
					try
					{
						com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "getRemoteFileList");
						getRemoteFileList();
						// Online backup, this is required for change
						// file comparing with remote file list
						if(stopped)
							return;

						com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "createRequestGenerator");
						createRequestGenerator();

						com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "createBDB");
						requestGenerator.loadBfTable();

						com.ixdaria.obc.core.BackupLogger.trace("BackupSetCmd", "createBackupSetChangeFile");
						createBackupSetChangeFile(allFileRead);

					} catch (Throwable error)
					{
						error.printStackTrace();

						String msg = "Unable to do Offsite backup, Error= " + error.getMessage();
						backupSetEvent.fireLogErrorEvent(msg);
					}
				}
				// Runs even when both setups failed; with both change files null it only checks
				// the paths.
				uploadBackupFiles(); // Start main loop to compare the remote file list
				// to local file system
			} catch (com.ixdaria.obc.core.bset.file.AnotherBackupRunningException abe)
			{/* ignore */
			} catch (ShadowExpt se)
			{
				// Snapshot errors end the job after logging; the finally blocks still run.
				backupSetEvent.fireLogErrorEvent(se.getMessage());
				return;
			} catch (Exception e)
			{
				// Interrupted I/O is logged here; any other exception propagates to runBackup,
				// which logs it as an interruption by the system.
				if(e instanceof java.io.InterruptedIOException)
				{
					backupSetEvent.fireLogErrorEvent(e.getMessage());
				} else
				{
					throw e;
				}
			} finally
			{
				// Make sure all threads working on the file tree are dead
				if(localTree != null)
				{
					localTree.stop();
					localTree.close();
				}
				if(remoteTree != null)
				{
					remoteTree.stop();
				}

				// Reports the end of the backup to the shadow copy, only when a snapshot was
				// actually created.
				if(shadowCopy != null && shadowCopy.IsSnapShotCreated())
					shadowCopy.SetBackupfinish(true);
			}
		} finally
		{
			// Ensure the thread that processing fdlist
			// will be down
			if(requestGenerator != null)
				requestGenerator.shutdown();

			if(localChangeFile != null)
				localChangeFile.shutdown();

			// The hook runs after both generators are shut down but before the local destination
			// is released.
			afterFinish();

			if(localDestination != null)
			{
				com.ixdaria.obc.core.AppConfig.fileStorage.releaseBackupSet(localDestination);
			}

			// Reset the permission of the bset directory after the backup
			setPermission(backupSet.getIpcDir().getParentFile().getAbsolutePath());

			// Skip this for historical backup
			if(!historicalBackup && !scheduledSkip)
				logFinalStatus();

			// done becomes true before the IPC threads stop.
			done = true;

			stopIpcThreads();
		}
	}

	/**
	 * remote file tree
	 *
	 * @throws InterruptedException
	 */
	protected void getRemoteFileList() throws InterruptedException
	{
		if(stopped)
			return;
		// Show the Retrieval Progress from remote box
		String fileStatusEventMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", obcRes.getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));

		// Create a new thread to handle the retrieval of file lists from the
		// OBS, and store the list in the remoteTree
		RemoteFileListTask fileLister = new RemoteFileListTask(this, fileStatusEventMsg);

		if(stopped)
			return;
		// The list is built on its own named thread but joined at once, so this method blocks
		// until the list is complete; the stop checks around it let a stop skip the rest.
		remoteTreeThread = new Thread(fileLister, "Remote Tree Builder");
		remoteTreeThread.start();
		remoteTreeThread.join(); // wait until the remote tree has been built
		if(stopped)
			return;
		// remoteTree must have been assigned by the RemoteFileListTask given this command.
		remoteTree.initialize();

		String fileStatusEventMsgComplete = obcRes.getMessage("BS_GENERAL_MSG", fileStatusEventMsg, obcRes.getMessage("BS_COMPLETE"));
		FileStatusEvent e = new FileStatusEvent();
		e.message = fileStatusEventMsgComplete;
		e.detail = "";
		e.progress = -1;
		backupSetEvent.fireLogBackupEvent(e);
		backupSetEvent.fireLogInfoEvent(fileStatusEventMsgComplete);
	}

	/**
	 * Read the files of the local copy destination.
	 *
	 * @param localDestination
	 *            local destination
	 * @throws IOException
	 */
	private void readExtraLocalBackupFolder(com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet localDestination) throws IOException
	{
		if(stopped)
			return;

		String fileStatusEventMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", obcRes.getMessage("BS_EXTRA_LOCAL_START_READING_FILES"));

		if(!seedLoad)
			fileStatusEventMsg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), fileStatusEventMsg);

		FileStatusEvent e = new FileStatusEvent();
		e.message = fileStatusEventMsg;
		e.detail = "";
		e.progress = -1;
		backupSetEvent.fireLogBackupEvent(e);
		backupSetEvent.fireLogLocalInfoEvent(fileStatusEventMsg);
		backupSetEvent.fireLogInfoEvent(fileStatusEventMsg);
		backupSetEvent.fireLogServerInfoEvent(fileStatusEventMsg);

		// The tree works in the local copy temp directory; its sixth argument is true unless this
		// is a seed load.
		localTree = new com.ixdaria.obc.core.bset.file.LocalBackupBdb(localDestination, // ChangeFileInputBackupSet
				context, // AppConfig
				backupSet, // BackupSet
				backupSet.getLocalCopyTempDir().getAbsolutePath(), // dstPath
				backupSetEvent, // BackupSetEvent
				!seedLoad,
				jobName, // jobName
				fileStatusEventMsg); // reading message

		localTree.loadRemoteBdb();

		localTree.initialize();

		String fileStatusEventMsgComplete = obcRes.getMessage("BS_GENERAL_MSG", fileStatusEventMsg, obcRes.getMessage("BS_COMPLETE"));
		// Reuses the same event object for the completion message.
		e.message = fileStatusEventMsgComplete;
		e.detail = "";
		e.progress = -1;
		backupSetEvent.fireLogBackupEvent(e);
		backupSetEvent.fireLogLocalInfoEvent(fileStatusEventMsgComplete);
		backupSetEvent.fireLogInfoEvent(fileStatusEventMsgComplete);
		backupSetEvent.fireLogServerInfoEvent(fileStatusEventMsgComplete);
	}

	/**
	 * Scan the backup paths and upload the files to the local copy and offsite destinations.
	 *
	 * @throws InterruptedException
	 * @throws SQLException
	 * @throws IOException
	 * @throws MSExchangeExpt.PowerShellRemoteException
	 */
	protected void uploadBackupFiles() throws MSExchangeExpt.PowerShellRemoteException, IOException, InterruptedException, SQLException
	{
		if(stopped)
			return;
		// Read from the set, not from snapshotEnabled, so the shadow path check below runs
		// whenever the option is on and the platform supports it, even if no snapshot was taken.
		boolean usingShadowCopy = backupSet.isShadowCopyEnabled();
		UploadHook vl = new UploadHook(this);
		hookRegistry.add(vl);
		boolean allFileRead = true; // Assume all file read for now

		try
		{
			String volume; // Backup path to index, e.g., "C:\"
			int vi; // Volume index

			// Add the list of paths to back up
			ArrayList backupPathList = getBackupPathList(backupSet);
			// Sorted so both passes list the paths in the same order.
			Collections.sort(backupPathList);
			// The loop only warns about missing paths; backupPathList itself is passed on
			// unchanged.
			for(vi = 0; vi < backupPathList.size() && !stopped; vi++)
			{
				volume = (String) backupPathList.get(vi);
				File lf = new File(volume);

				/*
				 * If shadow-copy for open files is requested, check the path inside the shadow copy
				 */
				if(usingShadowCopy && Platform.supportsShadowCopy)
				{
					String pathToCheck = shadowCopy.VolumeToShadowPath(volume);
					File shadowFolder;

					// A drive root such as "C:\" is checked as the root inside its shadow path.
					if(volume.endsWith(":\\"))
					{
						shadowFolder = new File(pathToCheck, "\\");
					} else
					{
						shadowFolder = new File(pathToCheck);
					}

					// The bare UNC prefix and symbolic links are accepted without an existence
					// check.
					boolean ok = pathToCheck.equals("\\\\") || com.ixdaria.afc.util.FileUtil.isSymbolicLink(pathToCheck) || com.ixdaria.afc.util.FileUtil.exists(shadowFolder);
					if(!ok)
					{
						// The warning shows "volume -> shadow path" only when the two differ and
						// the original exists. For example, a missing shadow of an existing
						// "D:\data" reads "D:\data -> " followed by the shadow path.
						volume = volume.equals(shadowFolder.getPath()) || (!com.ixdaria.afc.util.FileUtil.exists(lf)) ? volume : volume + " -> " + shadowFolder.getPath();
						String logMsg = obcRes.getMessage("BS_FILE_DOES_NOT_EXIST", volume);
						backupSetEvent.fireLogWarnEvent(logMsg);
						continue;
					}
				} else
				{
					String checkPath = volume;
					File shadowFolder = new File(checkPath);
					boolean valid = checkPath.equals("\\\\") || com.ixdaria.afc.util.FileUtil.isSymbolicLink(checkPath) || com.ixdaria.afc.util.FileUtil.exists(shadowFolder);
					if(!valid)
					{
						String postfixMsg = obcRes.getMessage("BS_FILE_DOES_NOT_EXIST", shadowFolder.getPath());
						backupSetEvent.fireLogWarnEvent(postfixMsg);
						continue;
					}
				}
				// On non-embedded platforms, allFileRead turns false once any path passes the
				// check while the set does not require reading all files.
				if(!Platform.isEmbedded && !backupSet.isAllFileRead())
					allFileRead = false;
			}

			// Next, prepare the file tree to diff
			MiniUtilBackupLister miniLister = new MiniUtilBackupLister(shadowCopy, obcRes, backupSet, backupSetEvent, allFileRead);
			if(stopped)
				return;
			// backup to local
			if(this.localBackup != null)
			{
				if(!seedLoad)
				{
					String localBackupStartMsg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), obcRes.getMessage("BS_EXTRA_LOCAL_BEGIN"));

					FileStatusEvent e = new FileStatusEvent();
					e.message = localBackupStartMsg;
					e.detail = "";
					e.progress = -1;
					backupSetEvent.fireLogBackupEvent(e);
					backupSetEvent.fireLogLocalInfoEvent(localBackupStartMsg);
					backupSetEvent.fireLogInfoEvent(localBackupStartMsg);
					backupSetEvent.fireLogServerInfoEvent(localBackupStartMsg);
				}


				try
				{
					// The local task consumes on its own thread while this thread lists the files.
					// finishListing in finally ends the input even when listing fails, before the
					// join below waits for the consumer.
					localBackupThread = new Thread(localChangeFile, "BackupToLocal");
					localBackupThread.start();


					uploadFileList(miniLister, backupPathList, this.localBackup);

				} finally
				{
					this.localBackup.finishListing();
				}
				localBackupThread.join();
				backupSetEvent.fireSetTotalLocalCopyPercentEvent(new Integer(100));

				localChangeFile.finish();

				// The destination and job folders are created if missing, before the info file,
				// the job info and the change file are written.
				File dirbeforeRenamePathName = new File(localCopyDest);

				try
				{
					if(!com.ixdaria.afc.util.FileUtil.exists(dirbeforeRenamePathName))
					{
						com.ixdaria.afc.util.FileUtil.createDir(dirbeforeRenamePathName, true);
					}

					// Create the job folder of the backup
					// data file
					File indexFile = BackupFileSystem.getJobDir(localCopyDest, backupSet.getId(), jobName);

					if(!com.ixdaria.afc.util.FileUtil.exists(indexFile))
						com.ixdaria.afc.util.FileUtil.createDir(indexFile, true);

					DecryptSetInfo.writeInfoFile(backupSet, localCopyDest);

					localChangeFile.writeJobInfo(); // write job to infodata
					this.localBackup.commit(); // write change file back to
					// destination

					if(!seedLoad)
					{
						String localBackupEndMsg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), obcRes.getMessage("BS_EXTRA_LOCAL_END"));
						FileStatusEvent e = new FileStatusEvent();
						e.message = localBackupEndMsg;
						e.detail = "";
						e.progress = -1;
						backupSetEvent.fireLogBackupEvent(e);
						backupSetEvent.fireLogLocalInfoEvent(localBackupEndMsg);
						backupSetEvent.fireLogInfoEvent(localBackupEndMsg);
						backupSetEvent.fireLogServerInfoEvent(localBackupEndMsg);
					}
				} catch (Exception ee)
				{
					// Errors are written to both the main and the local log; the finally below
					// commits the change file either way.
					backupSetEvent.fireLogErrorEvent(ee.getMessage());
					backupSetEvent.fireLogLocalErrorEvent(ee.getMessage());
				} finally
				{
					this.localBackup.commit();
				}
				// end backup
			}
			if(stopped)
				return;

			// Now uploads are allowed (this will block)
			if(remoteBackup != null)
			{
				// The generator and dispatcher threads start first and share slotLimiter. The
				// half-second sleep gives them a head start before listing begins.
				Thread disp = null;
				try
				{
					com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher dispatcher = new com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher(backupSetEvent, slotLimiter, requestGenerator);
					requestThread = new Thread(requestGenerator, "RequestGenerator");
					requestThread.start();
					disp = new Thread(dispatcher, "[Thread][BackupSet Dispatcher][" + backupSet.getName() + "]");
					disp.start();

					// let other thread starts first
					Thread.sleep(500);

					uploadFileList(miniLister, backupPathList, remoteBackup);
				} finally
				{
					if(remoteBackup != null)
					{
						// Ends the input even on failure, so the dispatcher can finish before the
						// join.
						remoteBackup.finishListing();
					}
				}

				if(disp != null)
					disp.join();

				backupSetEvent.fireSetTotalPercentEvent(new Integer(100));
				// Totals are logged after the dispatcher finishes, then the metadata is committed.
				requestGenerator.logTotals();
				// upload metadata
				remoteBackup.commit();

				System.gc();
				System.gc();
				System.gc();
				System.runFinalization();
			}
		}
		catch (Exception e)
		{
			if(BackupLogger.debug)
				e.printStackTrace();
			// Any failure in either pass is reported as an error event with its class and message
			// and does not propagate.
			backupSetEvent.fireErrorEvent("[" + "BackupSetCmd.uploadBackupFiles" + "]" + "[" + e.getClass().getName() + "]" + " Error=" + e.getMessage());
		} finally
		{
			// perform the check after upload only if shadow copy is
			// supported and enabled
			if(shadowCopy != null && shadowCopy.IsSnapShotCreated() && !shadowCopy.isSnapShotExist())
			{
				// the snapshot was deleted during backup
				backupSetEvent.fireLogErrorEvent(obcRes.getMessage("SC_MISSING"));
				// Checked even after failures: a snapshot that was created but no longer exists is
				// reported as missing.
				backupSetEvent.fireLogLocalErrorEvent(obcRes.getMessage("SC_MISSING"));
				hookRegistry.remove(vl);
				return;
			}

			hookRegistry.remove(vl);
		}
	}

	// Start status logger
	protected void startStatusLogger()
	{
		// Older logs of the set are archived before the new job logger starts.
		BackupJobLogger.archiveLogs(backupSet.getId(), context);
		localMonitor = new BackupJobLogger(backupSet.getId(), jobName, context);
		localMonitor.startThread();
		if(localCopyEnabled)
		{
			// Create a local logger for local backup
			localTracker = new BackupToLocalLogger(backupSet.getId(), jobName, localCopyDest);
			localTracker.startThread();
		}
	}

	// Stop status logger
	protected void stopStatusLogger()
	{
		if(localMonitor != null)
			localMonitor.stopThread();
		if(localTracker != null)
			localTracker.close();

		// Stop backup
		try
		{
			if(winUtil != null)
			{
				String pSlotPath0 = winUtil.getMessagePipeSlotPath() + File.separator + context.getHomeDir().getCanonicalFile().getName();
				winUtil.sendPipe(pSlotPath0, obcRes.getMessage("BS_FINISH_BACKUP", backupSet.getName()));
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// logLevel here reflects the outcome that logBackupResult logged.
		backupSetEvent.fireCompletedEvent(logLevel);
	}

	// Update remote status
	protected void logEndBackup()
	{
		// Get server info based on current connection settings
		ServerInfo mc = context.getUserConfig();
		String host = mc.getHost();
		String port = mc.getPort();
		String backupSetId = backupSet.getId();

		try
		{

			// Reports the job status and stopSuccessKey; on success the last backup time is saved.
			// Failures are only logged, and the local end event fires in either case.
			EndBackup endBackup = new EndBackup(host, port, backupSetId, jobName, backupStatus.getStatus(), stopSuccessKey, context);
			endBackup.log(backupSetEvent);

			// Update last backup finish time
			backupSet.setLastBackupTime(System.currentTimeMillis());
			saveBackupInfo(context);

		} catch (Exception e)
		{
			backupSetEvent.fireLogErrorEvent(e.getMessage());
		}
		backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
	}

	// Get the fixed drives of the given paths
	public ArrayList getFixedDrives(Collection checkPathList)
	{
		// Each path is matched to the first root that contains it or that it contains, and the
		// HashMap keeps each root once. Of these, drives of type 3 are kept as their first two
		// characters. For example, root "C:\" with paths "C:\a" and "C:\b" yields the single entry
		// "C:".
		ArrayList result = new ArrayList();
		HashMap availablePathlist = new HashMap();

		String[] prefixRoots = com.ixdaria.afc.util.DriveUtil.listRoots();
		for(Iterator it = checkPathList.iterator(); it.hasNext();)
		{
			String key = (String) it.next();

			for(int i = 0; i < prefixRoots.length; i++)
			{
				String root = com.ixdaria.afc.util.DriveUtil.normalizeRoot(prefixRoots[i]);
				if(key.startsWith(root) || root.startsWith(key))
				{
					availablePathlist.put(root, new Integer(com.ixdaria.afc.util.DriveUtil.getDriveType(root)));
					break;
				}
			}
		}

		for(Iterator it = availablePathlist.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			String drivePath = (String) entry.getKey();
			int driveType = ((Integer) entry.getValue()).intValue();

			// 3 is the type of a fixed drive
			if(driveType == 3)
			{
				result.add(drivePath.substring(0, 2));
			}
		}

		return result;
	}

	/**
	 * Set the permission of a backup set directory.
	 *
	 * @param directoryPath
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public void setPermission(String directoryPath) throws IOException, InterruptedException
	{
		// Runs chmod -R 755 on the directory, discarding its output and waiting for it to exit;
		// the exit code is ignored.
		if(needsChmod || Platform.isEmbedded)
		{
			String[] cmd = new String[4];
			cmd[0] = "/bin/chmod";
			cmd[1] = "-R";
			cmd[2] = "755";
			cmd[3] = directoryPath;
			new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		}
	}

	// Log backup start
	protected void logStartBackup()
	{
		String errorString;
		// Makes up to 11 attempts: the first plus 10 retries, each after a 60 second sleep. After
		// the last failure the job is marked interrupted. A reply whose first line is not the OK
		// element counts as a failure, and the loop also ends once stopped is set.
		int retryCount = 0;
		int maxRetryCount = 10;
		while(!stopped)
		{
			try
			{
				// Get server info based on current connection settings
				ServerInfo mc = context.getUserConfig();

				String host = mc.getHost();
				String port = mc.getPort();
				com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc startBackup = new com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc(context, host, port, backupSet, jobName, getBackupMode(), backupStatus.getStatus());
				beforeLogStart(startBackup);
				InputStream in = startBackup.send();

				try
				{
					// ..and process return code
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					try
					{
						String errcode = r.readLine();
						if(!"<Reply><OK/></Reply>".equals(errcode))
							throw new Exception(errcode);
					} finally
					{
						r.close();
					}
				} finally
				{
					in.close();
				}
				return;
			} catch (Exception e)
			{
				errorString = obcRes.getMessage("BS_LOG_START_ERROR", e.getMessage());
			}

			if(retryCount < maxRetryCount)
			{
				backupSetEvent.fireLogInfoEvent(errorString);
				// Use a sleeper timer.. allows jobs to stop
				waiter.sleep(60000L);
				retryCount++;
			} else
			{
				backupSetEvent.fireInterruptedBySystemEvent(errorString);
				return;
			}
		}
	}

	protected void logBackupResult(String msg)
	{
		// The message is compared against the resolved texts of the two success keys; anything
		// else counts as a warning.
		if(obcRes.getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(msg))
		{
			logLevel = "erro";
			backupSetEvent.fireLogErrorEvent(msg);
		} else if(obcRes.getMessage("BS_STOP_SUCCESS").equals(msg))
		{
			backupSetEvent.fireLogInfoEvent(msg);
		} else
		{
			logLevel = "warn";
			backupSetEvent.fireLogWarnEvent(msg);
		}

		FileStatusEvent e = new FileStatusEvent();
		e.message = msg;
		e.detail = "";
		// Progress 100 here, unlike the -1 of the other status events.
		e.progress = 100;
		backupSetEvent.fireLogBackupEvent(e);
	}

	protected void beforeShadowCopy()
	{
	}

	protected void createRequestGenerator()
	{
		requestGenerator = new com.ixdaria.obc.core.bset.file.RequestGenerator(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType);
	}

	protected void createBackupSetChangeFile(boolean bResult)
	{

		remoteBackup = new com.ixdaria.obc.core.bset.file.BackupSetChangeFile(context, backupSet, remoteTree, backupSetEvent, bResult, requestGenerator);
	}

	protected void createBackupSetChangeFileLocal(boolean bResult)
	{

		localBackup = new com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal(context, backupSet, localTree, backupSetEvent, localCopyEnabled, bResult, localChangeFile);
	}

	/*
	 * Check through the IPC threads whether another backup is running
	 */
	protected boolean isAnotherBackupRunning(BackupSkipResult bsetHelper)
	{
		// This set's own running file counts only when its status is not CDP; the other thread
		// counts whatever its status. Both checks always run, so when both threads are running the
		// helper ends up holding the other thread's status.
		boolean r1 = checkRunning(ownIpcThread, bsetHelper) && isNonCdpBackup(bsetHelper.getStatus());
		boolean r2 = otherIpcThread == null ? false : checkRunning(otherIpcThread, bsetHelper);

		return r1 || r2;
	}

	/**
	 * Whether the IPC thread's running file is held by another process; if so its running status
	 * is put in status.
	 */
	protected boolean checkRunning(IpcThread ipcThread, BackupSkipResult status)
	{
		// A status that cannot be read is recorded as an empty string, and the thread still counts
		// as running.
		if(ipcThread == null || !ipcThread.isRunning2())
			return false;
		try
		{
			status.key = ipcThread.readRunningStatus();
		} catch (IOException e)
		{
			status.key = "";
		}
		return true;
	}

	// A running CDP backup does not count as a running backup of this set
	protected boolean isNonCdpBackup(String backupType)
	{
		return !"CDP".equals(backupType);
	}

	protected void skipRunningBackup(String str)
	{

		String message = "";
		// Two statuses mean another backup set is running and name that set; any other status
		// means this set's own backup is still running.
		BackupSkipResult statusObj = BackupSetIpcThread.parseRunningStatus(str, backupSet.getType(), backupSet.getName());
		// check status;
		if("OTHER_BACKUP_TYPE_RUNNING_STATUS".equals(statusObj.getStatus()) || "BACKUP_SET_RUNNING_STATUS".equals(statusObj.getStatus()))
		{
			String otherBackupSetName = statusObj.getBackupSetName();
			message = obcRes.getMessage("BACKUP_SKIPPED") + " " + obcRes.getMessage("REASON") + " = " + obcRes.getMessage("BACKUPSET_STILL_RUNNING", otherBackupSetName);
			if(schedulerEnabled)
			{
				System.out.println("Another backup set  \"" + otherBackupSetName + "\" is still running. Backup skipped.");
			}
		} else
		{
			if(schedulerEnabled)
			{
				System.out.println("Backup is still running. Scheduled backup skipped.");
			}
			message = obcRes.getMessage("BS_STILL_RUNNING");
		}

		File warningFlag = new File(statusDir, "warning");
		File errorFlag = new File(statusDir, "error");

		// The whole status directory is cleared when a warning or error flag is present.
		if(warningFlag.exists() || errorFlag.exists())
		{
			// Reset directory in case there are warning and error files
			if(statusDir.exists())
			{
				com.ixdaria.afc.util.FileUtil.deleteAll(statusDir);
			}
		}

		backupSetEvent.fireInterruptedByRunning(message);
	}

	// Hook for the final reports of subclasses; the job's result is logged once, at the end of runBackup
	protected void logFinalStatus()
	{
	}

	/** A scheduled backup runs with no user logged in: the shares it reads are mounted first. */
	protected void prepareScheduledBackup(BackupSet bset)
	{
		connectAllNetworkShares(bset);
	}

	/** Mounts the share of each network path, so the snapshot and scan can reach it. */
	protected void prepareMountPoints(ArrayList mountPoints)
	{
		for(int i = 0; i < mountPoints.size(); i++)
			connectShareForPath(backupSet, (String) mountPoints.get(i));
	}

	protected void takeSnapshot() throws MSExchangeExpt, InterruptedIOException
	{
		// Mount points are connected before the snapshot decision, even when no snapshot is taken.
		prepareMountPoints(backupSet.getMountPoints());

		shadowCopy = new ShadowCopy(backupSetEvent);
		// Check whether we need to create shadow copy
		if(snapshotEnabled && ShadowCopy.supported)
		{
			ArrayList rootList;
			Collection srcList = backupSet.getSourcePaths(Platform.isWindows);
			// A snapshot needs source paths, a paid edition and at least one fixed drive among
			// them; without a paid edition only an info message is logged.
			if(srcList.size() != 0)
			{
				if(paidEdition)
				{
					rootList = getFixedDrives(srcList);
					if(rootList.size() != 0)
					{
						backupSetEvent.fireStartSnapShotEvent("");
						shadowCopy.getVolumeShadowName(rootList, BackupLogger.debug);
					}
				} else
				{
					backupSetEvent.fireLogInfoEvent(obcRes.getMessage("SC_PAID_TO_ENABLE"));
					backupSetEvent.fireLogLocalInfoEvent(obcRes.getMessage("SC_PAID_TO_ENABLE"));
				}
			}
		}
	}

	protected void checkBackupJob() throws BackupJobException
	{
		startBackupJob();
	}

	protected void startBackupJob() throws BackupJobException
	{
		// lower priority for this thread
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		String modeStr = Platform.osName + " (" + Platform.getOsVersion() + ")";
		String fileStatusStr = obcRes.getMessage(com.ixdaria.obc.core.AppConfig.getProduct().getStartMessageKey(), modeStr, "6.29.0.0");

		// Log backup set state to server
		FileStatusEvent e = new FileStatusEvent();
		e.message = fileStatusStr;
		e.detail = "";
		e.progress = -1;
		backupSetEvent.fireLogBackupEvent(e);
		backupSetEvent.fireLogLocalInfoEvent(fileStatusStr);
		backupSetEvent.fireLogInfoEvent(fileStatusStr);

		// A job older than the latest at the offsite destination, or else at the local copy
		// destination, throws so that doBackup treats it as historical. In the scheduler, the
		// offsite case first sends a remote command.
		if(offsiteEnabled && isOlderThanLatest(context, backupSet, jobName))
		{
			if(schedulerEnabled)
			{
				RemoteCommandTask task = new RemoteCommandTask(context, backupSet);
				task.sendCommand();
			}

			throw new BackupJobException();
		} else if(localCopyEnabled && isOlderThanLatestByPath(localCopyDest, backupSet, jobName))
		{
			throw new BackupJobException();
		}

		// Blocks while retrying; it may mark the job interrupted, but it still returns normally,
		// so the start events below fire.
		logStartBackup();

		backupSetEvent.fireLogServerInfoEvent(fileStatusStr);

		afterLogStart();

		beforeStartEvents();

		// Notify that the backup set started
		backupSetEvent.fireStartBackupEvent("");
		backupSetEvent.fireLogStartLocalEvent("");
	}

	protected void beforeStartEvents()
	{

	}

	protected void createBackupToLocal(com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet changeFileInputBackupSet)
	{
		localChangeFile = new com.ixdaria.obc.core.bset.file.LocalBackupTask(changeFileInputBackupSet, context, backupSet, jobName, backupSetEvent, backupType, !seedLoad);
	}

	/**
	 * Request the delta merge on the server.
	 *
	 * @throws IOException
	 */
	protected void mergeDelta() throws IOException
	{
		// First, check if delta merge is needed
		if(!backupSet.isDeltaMerge())
			return;

		// And if it is enabled
		if(!context.getBackupSetList().isDeltaMergeEnabled())
		{
			// The set asks for a merge, but the backup set list has delta merge disabled, so only
			// an info event is fired.
			backupSetEvent.fireInfoEvent(obcRes.getMessage("BS_DELTA_MERGE_NOT_ENABLED"));
			return;
		}

		// Issue the request to perform the delta merge
		ServerInfo mc = context.getUserConfig();

		String login = mc.getLoginName();
		String password = mc.getPassword();
		CryptoSettings c = backupSet.getCryptoSettings();

		// The request carries the login, password, set id and encryption algorithm. The reply is
		// decoded, and its first line must be the OK element; otherwise it is logged as a server
		// error. An IOException from send propagates to runBackup.
		MergeDeltaFileRequest mergeDeltaFile = new MergeDeltaFileRequest(context, login, password, backupSet.getId(), c.getAlgorithm());
		InputStream in = mergeDeltaFile.send();
		try
		{
			in = new DecodingInputStream(in);
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			try
			{
				String errcode = r.readLine();

				if("<Reply><OK/></Reply>".equals(errcode))
				{
					// If no error, then return
					return;
				}
				backupSetEvent.fireLogErrorEvent(obcRes.getMessage("BS_LOG_SERVER_ERROR", errcode));
			} catch (Exception e)
			{
				backupSetEvent.fireLogErrorEvent(e.getMessage());
			} finally
			{
				r.close();
			}
		} finally
		{
			in.close();
		}

	}


	private ArrayList getBackupPathList(BackupSet bset)
	{
		// add source path
		ArrayList pathList = new ArrayList(128);
		ArrayList srcList;
		String driveVolume = "";
		srcList = bset.getSourceList();

		for(int i = 0; i < srcList.size(); i++)
		{
			driveVolume = (String) srcList.get(i);
			// A bare UNC prefix, or a path whose parent File reports as that prefix, is skipped as
			// not existing.
			if(driveVolume.startsWith("\\\\"))
			{
				if("\\\\".equals(driveVolume))
				{
					backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_SRC_PATH_DOES_NOT_EXIST", driveVolume));
					continue;
				} else if("\\\\".equals(new File(driveVolume).getParent()))
				{
					backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_SRC_PATH_DOES_NOT_EXIST", driveVolume));
					continue;
				}
			}
			// On Windows a source with a leading or trailing space is rejected; accepted Windows
			// paths are canonicalized, keeping the original when that fails.
			if((!Platform.isWindows || !driveVolume.startsWith(" ") && !driveVolume.endsWith(" ")) && com.ixdaria.afc.util.FileUtil.exists(new File(driveVolume)))
			{
				if(Platform.isWindows)
				{
					try
					{
						driveVolume = new File(driveVolume).getCanonicalPath();
					} catch (IOException e1)
					{
						// error ignore
						System.out.println(e1.getMessage());
					}
				}
				pathList.add(driveVolume);
			} else
			{
				backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_SRC_PATH_DOES_NOT_EXIST", driveVolume));
			}
		}

		// add filters need to do backup
		ArrayList filters = bset.getFilterList();
		for(int i = 0; i < filters.size(); i++)
		{
			FileFilter2 filter = (FileFilter2) filters.get(i);
			boolean inc = filter.isInclude();
			boolean exc = filter.isExclude();

			String filterStr = filter.getTopDir();
			// Only include or exclude filters add paths; an empty top directory expands to every
			// root.
			if(inc || exc)
			{
				// An empty filter path means the filter is for all
				// disks
				ArrayList filterPathList;
				if("".equals(filterStr))
				{
					filterPathList = com.ixdaria.afc.util.DriveUtil.getRootList();
				} else
				{
					// If for only one disk entry, just make it a list
					// which
					// has only one entry
					filterPathList = new ArrayList();
					filterPathList.add(filterStr);
				}

				// Now check that all these filter paths are valid on a
				// valid path
				for(Iterator fi = filterPathList.iterator(); fi.hasNext();)
				{
					// Get the filter string for this volume
					filterStr = (String) fi.next();
					// A trailing separator is removed except on roots, whose parent is null:
					// "D:\data\" becomes "D:\data" while "D:\" stays.
					if(new File(filterStr).getParentFile() != null && filterStr.endsWith(File.separator))	
					{
						filterStr = filterStr.substring(0, filterStr.length() - 1);
					}
					// Check if filter path exists
					if(filterStr.startsWith("\\\\"))
					{
						if("\\\\".equals(filterStr))
						{
							backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_FILTER_PATH_DOES_NOT_EXIST", filterStr));
							continue;
						} else if("\\\\".equals(new File(filterStr).getParent()))
						{
							backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_FILTER_PATH_DOES_NOT_EXIST", filterStr));
							continue;
						}
					}

					File filterPath = new File(filterStr);

					// A filter can't refer to an invalid path
					if(!com.ixdaria.afc.util.FileUtil.exists(filterPath))
					{
						backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_FILTER_PATH_DOES_NOT_EXIST", filterStr));
						continue;
					}

					// Change to Canonical Path
					if(Platform.isWindows || Platform.isMacOs)
					{
						try
						{
							filterStr = filterPath.getCanonicalPath();
						} catch (Exception ee)
						{
							filterStr = filterPath.getAbsolutePath();
						}
					}

					// Make sure the file still exists
					File testActualExistence = new File(filterStr);
					if(!com.ixdaria.afc.util.FileUtil.exists(testActualExistence))
					{
						backupSetEvent.fireLogWarnEvent(obcRes.getMessage("BS_FILTER_PATH_DOES_NOT_EXIST", filterStr));
						continue;
					}
					pathList.add(filterStr);
				}
			}
		}
		bset.setBackupPathList(pathList, Platform.isWindows);
		return pathList;
	}

	protected void prepareModules()
	{
	}

	// A job given a folder (SeedLoad) backs up into it; the window passes none, and its job goes to the server
	protected void enableLocalCopy(String loadPath)
	{
		if (loadPath != null && !"".equals(loadPath))
			enableSeedLoad(loadPath);
	}

	// Switch to a seed load to the given path
	protected void enableSeedLoad(String loadPath)
	{
		// Seed load turns local copy on and offsite off, and resolves the destination through the
		// set's seed load path.
		localCopyEnabled = true;
		offsiteEnabled = false;
		seedLoad = true;
		localCopyDest = BackupSet.getSeedLoadPath(context, loadPath);
	}

	protected void uploadFileList(com.ixdaria.obc.UploadEnvironment env, ArrayList list, com.ixdaria.obc.core.bset.file.BackupSetChangeFile changeBackup) throws IOException
	{
		if(stopped)
			return;
		// A new watcher is made for each call, so the local and offsite passes list the same paths
		// independently.
		OnShallUploadWatcher uploadWatcher = new OnShallUploadWatcher(changeBackup, env, backupSetEvent);

		uploadWatcher.uploadFileList(backupSet, list);
	}

	/*
	 * Hook for subclasses, called after the backup has finished
	 */
	protected void afterFinish()
	{

	}

	protected com.ixdaria.obc.core.bset.rpc.BackupMode getBackupMode()
	{
		// Server-initiated takes precedence over the scheduled and manual modes.
		if(backupSet.isServerInitiated())
			return com.ixdaria.obc.core.bset.rpc.BackupMode.SERVERINIT;

		return schedulerEnabled ? com.ixdaria.obc.core.bset.rpc.BackupMode.SCHEDULE : com.ixdaria.obc.core.bset.rpc.BackupMode.MANUAL;
	}

	public static String getErrorMessage(Throwable throwable)
	{
		if(BackupLogger.debug)
		{
			// In debug mode the full stack trace is returned.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			PrintStream ps = new PrintStream(baos);
			try
			{
				throwable.printStackTrace(ps);
			} finally
			{
				ps.close();
			}

			return baos.toString();
		}

		// Otherwise the cause chain is flattened. For example, an IOException with message "disk"
		// caused by an EOFException with a null message gives "[java.io.IOException] disk, caused
		// by [java.io.EOFException] null".
		StringBuffer sb = new StringBuffer(1024);
		Throwable current = throwable;
		do
		{
			if(current != throwable)
			{
				sb.append(", caused by ");
			}
			sb.append("[");
			sb.append(current.getClass().getName());
			sb.append("] ");
			sb.append(current.getMessage());
		} while((current = current.getCause()) != null);
		return sb.toString();
	}

	protected void beforeLogStart(com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc logStart)
	{
	}

	/**
	 * Get the response code for the backup from the local and online destinations.
	 *
	 * @return - A response code starting from 0, compose of the following: <br>
	 *         1. offsite backup <br>
	 *         2. local copy backup <br>
	 *         3. local copy + offsite backup
	 */
	protected String getResponseCode()
	{
		// Seed load always gives "0"; otherwise offsite adds 1 and local copy adds 2, so both
		// together give "3".
		int responseCode = 0;
		if(!seedLoad)
		{
			if(offsiteEnabled)
				responseCode += 1;

			if(localCopyEnabled)
				responseCode += 2;
		}

		return String.valueOf(responseCode);
	}

	protected void afterLogStart()
	{
	}

	protected String getIpcRunningStatus()
	{
		// Status string handed to the own IPC thread; empty here, and subclasses may override it.
		return "";
	}

	protected void startIpcThreads()
	{
		// Each thread is started only if it was created; otherIpcThread is never created in this
		// class.
		if(ownIpcThread != null)
		{
			if(IpcThread.debugEnabled)
			{
				String msg = com.ixdaria.obc.core.BackupLogger.format("BackupSetCmd", "startIPCThread()", ownIpcThread.getName() + " Start thisBSetIpcThrd");
				backupSetEvent.fireLogInfoEvent(msg);
			}
			ownIpcThread.start();
		}
		if(otherIpcThread != null)
		{
			if(IpcThread.debugEnabled)
			{
				String msg = com.ixdaria.obc.core.BackupLogger.format("BackupSetCmd", "startIPCThread()", otherIpcThread.getName() + " Start otherBSetIpcThrd");
				backupSetEvent.fireLogInfoEvent(msg);
			}
			otherIpcThread.start();
		}
	}

	protected void stopIpcThreads()
	{
		if(ownIpcThread != null)
		{
			if(IpcThread.debugEnabled)
			{
				String msg = com.ixdaria.obc.core.BackupLogger.format("BackupSetCmd", "stopIPCThread()", ownIpcThread.getName() + " Stop thisBSetIpcThrd");
				backupSetEvent.fireLogInfoEvent(msg);
			}
			// Stops each created thread with stopRunning2; doBackup calls this last in its final
			// cleanup.
			ownIpcThread.stopRunning2();
		}
		if(otherIpcThread != null)
		{
			if(IpcThread.debugEnabled)
			{
				String msg = com.ixdaria.obc.core.BackupLogger.format("BackupSetCmd", "stopIPCThread()", otherIpcThread.getName() + " Stop otherBSetIpcThrd");
				backupSetEvent.fireLogInfoEvent(msg);
			}
			otherIpcThread.stopRunning2();
		}
	}
}
