/*
 * Drives one backup job for a set and destination and ends it with a written report and start and
 * end log lines. run() stamps the job time, derives the job ID from it and creates the report, so
 * runWithQuotaCheck and the cycle must not be called before run(). The steps share data only
 * through the protected fields: initBackupResources fills backupManager and fileManager,
 * createBackupTask reads backupManager, and the upload listener feeds each stored file into
 * backupTask, whose complete() then appends them to the set's file index. Cancellation is a flag
 * that is checked between steps and, through the upload listener, between files.
 */
package com.ixdaria.obx.core.action.backup.file;

import com.ixdaria.afc.RunBackupProcess;
import com.ixdaria.afc.adt.IRequestConstant;
import com.ixdaria.afc.cloud.ListenerSupport;
import com.ixdaria.afc.db.tmp.TmpDbManager;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.ComInitializer;
import com.ixdaria.afc.vssdatabase.VSSException;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obcs.BackupConfig;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.core.backup.file.BackupFileTask;
import com.ixdaria.obx.core.backup.file.BackupManager;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadTask;
import com.ixdaria.obx.core.res.MessageManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.rpt.AbstractReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The backup of one set to one destination, as a template: run() checks whether the backup may
 * run, then runs the cycle (resources, snapshot, source shortcuts, backup task, source scan,
 * upload, release) and logs the report. Each step is a protected method that a command of a set
 * type overrides; the state they share is held in protected fields.
 */
public abstract class BackupFileCmd<P, AM extends BackupFileManager> implements Runnable
{
	protected final P projectInfo;
	protected final BackupSet backupSet;
	protected final BackupSetEvent backupSetEvent;
	protected final AbstractDestination destination;
	/** The IDs of the destinations of this run, comma separated. */
	protected final String destinationIds;
	/** The schedule hour of a scheduled run; null or empty for a manual run. */
	protected final String scheduleHour;
	/**
	 * True only for a non-empty schedule hour; it picks the job mode and the start message key.
	 */
	protected final boolean scheduled;
	protected final String encryptionKey;
	protected final BackupConfig backupConfig;

	protected String backupType = "FILE";
	protected long backupTime;
	protected String backupJobId;
	/**
	 * Set when a step throws or source shortcuts are not resolved; a finish without an exception
	 * then becomes COMPLETED_WITH_ERROR, and the text becomes the report's message.
	 */
	protected String lastErrorMessage = null;
	protected int taskOptions = 0;
	/**
	 * Passed to the hot-upload task when createHotUploadTask builds it.
	 */
	protected boolean uploadAllowed = true;

	/** Stores the files of the run at the destination; public for the hot-upload workers. */
	public AM fileManager;
	protected BackupManager backupManager;
	/**
	 * Stays null if a subclass does not create it, so the cycle and the upload listener both check
	 * it before use.
	 */
	protected BackupFileTask backupTask;
	/**
	 * Optional scan set by initFileBackupTask; the cycle runs it only when it is non-null and the
	 * run is not cancelled.
	 */
	protected Runnable fileBackupTask;
	protected BackupSetEvent progressListener;
	/**
	 * A new report is made by each run(); the cycle sets its status, reason and message and then
	 * writes it.
	 */
	protected BackupReport backupStats;
	/**
	 * Shared with the backup task and handed to the upload task; initFileFilters appends the set's
	 * system exclude filter to it.
	 */
	protected List<AbstractFilter> fileFilterList = new ArrayList<AbstractFilter>();
	protected AbstractFilter sourceFilter;
	protected ShadowCopy snapshot;
	protected TmpDbManager tempDbManager;
	protected File tempDir;
	protected ComInitializer comLibrary;
	/**
	 * Told of every uploaded file, after the backup task has recorded it.
	 */
	protected final ListenerSupport<BackupCmdListener> listenerSupport = new ListenerSupport<BackupCmdListener>();

	/**
	 * Volatile, so a cancel() from another thread is seen by the thread running the cycle.
	 */
	private volatile boolean cancelled = false;

	/**
	 * batchNum is the backup configuration and is read only by getBackupJobMode. onInit() runs
	 * last, before a subclass's own field initialisers have run, so it cannot rely on their
	 * values.
	 */
	protected BackupFileCmd(P projectInfo, BackupSet backupSet, String backupDests, String schHour, BackupSetEvent event, String encryptionKey, BackupConfig batchNum, AbstractDestination dest)
	{
		this.projectInfo = projectInfo;
		this.backupSet = backupSet;
		this.destinationIds = backupDests;
		this.scheduleHour = schHour;
		this.scheduled = schHour != null && schHour.length() > 0;
		this.backupSetEvent = event;
		// progressListener starts as the set event itself; the field is not final, so it can be
		// replaced before createBackupTask passes it on.
		this.progressListener = event;
		this.encryptionKey = encryptionKey;
		this.backupConfig = batchNum;
		this.destination = dest;
		onInit();
	}

	protected abstract void onInit();

	/** Stops the run at its next step or file. */
	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public BackupReport getBackupReport()
	{
		return backupStats;
	}

	/**
	 * A schedule hour always gives SCHEDULE; otherwise no configuration, or a backup type equal to
	 * 'Manual' in any case, gives MANUAL and any other type gives SCHEDULE. Example: no hour and
	 * type 'manual' gives MANUAL; no hour and type 'Daily' gives SCHEDULE.
	 */
	public IRequestConstant.BackupJobMode getBackupJobMode()
	{
		if (scheduled)
		{
			return IRequestConstant.BackupJobMode.SCHEDULE;
		}
		return backupConfig == null || "Manual".equalsIgnoreCase(backupConfig.getBackupType()) ? IRequestConstant.BackupJobMode.MANUAL : IRequestConstant.BackupJobMode.SCHEDULE;
	}

	protected JobContext getJobContext()
	{
		// The cast fails at run time when P is not ProjectInfo, and backupJobId is still null
		// before run().
		return new JobContext((ProjectInfo) projectInfo, backupJobId);
	}

	public void run()
	{
		backupTime = System.currentTimeMillis();
		// The job ID is the start time formatted to the second, so two runs of one set started
		// within the same second get the same ID.
		backupJobId = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(backupTime));
		// The report folder is <working dir>/<set ID>/report, beside the tmp folder that the cycle
		// creates.
		backupStats = new BackupReport(backupSet, destination, backupJobId, new File(new File(backupSet.getWorkingDir(), backupSet.getID()), "report"));
		runWithQuotaCheck(scheduled);
	}

	private static File tempDirOf(BackupSet backupSet)
	{
		return new File(new File(backupSet.getWorkingDir(), backupSet.getID()), "tmp");
	}

	/** Checks the gates, then runs the cycle. A gate that fails ends the run without a report. */
	protected void runWithQuotaCheck(boolean hour)
	{
		// The base gate uses neither the hour nor the RunBackupProcess; they are only passed on to
		// overrides.
		if (!checkRunBackup(hour, new RunBackupProcess()))
		{
			return;
		}
		runBackupCycle();
	}

	protected boolean checkRunBackup(boolean hour, RunBackupProcess runBackupProcess)
	{
		// A missing destination is logged to all destinations and refused; a run cancelled before
		// it started is refused without a message.
		if (destination == null)
		{
			backupSetEvent.fireLogAllDestinationErrorEvent("No destination for backup set '" + backupSet.getName() + "'");
			return false;
		}
		return !isCancelled();
	}

	protected void runBackupCycle()
	{
		// Logged before the try, so the start line appears even when the first step fails.
		logStartBackupMsg();
		try
		{
			// The tmp folder is created before any step that may write to it.
			tempDir = tempDirOf(backupSet);
			tempDir.mkdirs();
			initBackupResources();
			applySnapshotSettings();
			awaitVssReady();
			// Unresolved shortcuts do not stop the run; they only leave an error message, which
			// later turns the status into COMPLETED_WITH_ERROR.
			if (!resolveShortcutSourcePaths())
			{
				lastErrorMessage = "Backup source shortcuts not resolved";
			}
			initFileFilters();
			createBackupTask();
			initFileBackupTask(true);
			if (fileBackupTask != null && !isCancelled())
			{
				fileBackupTask.run();
			}
			// Called even when the scan was skipped; uploadBackupFiles itself returns at once on
			// cancel.
			uploadBackupFiles();
			if (backupTask != null)
			{
				// Reached only after the whole upload succeeded, so an exception during upload
				// keeps this job's files out of the file index.
				backupTask.complete(backupStats);
			}
		}
		catch (Throwable t)
		{
			// Some exceptions carry no message, so their toString() is used instead.
			lastErrorMessage = t.getMessage() == null ? t.toString() : t.getMessage();
			backupSetEvent.fireLogErrorEvent(lastErrorMessage);
			// Setting the status here stops the code after the finally block from replacing it
			// with a completed state.
			backupStats.status = AbstractReport.Status.INTERRUPTED_WITH_ERROR;
		}
		finally
		{
			try
			{
				// In finally, so the snapshot is dropped on failure as well; a release error is
				// only logged, and the report is still written.
				releaseBackupResources();
			}
			catch (Exception e)
			{
				backupSetEvent.fireLogErrorEvent(e.getMessage());
			}
		}
		// A null status means no exception. A cancel gives COMPLETED_WITH_WARNING with reason
		// BS_STOP_BY_USER; otherwise no error message and 0 per-file errors give COMPLETED, while
		// a message or, say, 3 errors give COMPLETED_WITH_ERROR.
		if (backupStats.status == null)
		{
			if (isCancelled())
			{
				backupStats.reason = "BS_STOP_BY_USER";
				backupStats.status = AbstractReport.Status.COMPLETED_WITH_WARNING;
			}
			else
			{
				backupStats.status = lastErrorMessage == null && backupStats.getErrorCount() == 0 ? AbstractReport.Status.COMPLETED : AbstractReport.Status.COMPLETED_WITH_ERROR;
			}
		}
		if (lastErrorMessage != null)
		{
			backupStats.message = lastErrorMessage;
		}
		backupStats.write();
		logBackupReport(backupStats);
		// Must come after the status is settled, since the message key and log level follow the
		// final status.
		logEndBackupMsg();
	}

	/** Opens the file manager on the destination and the file index of the set. */
	protected void initBackupResources() throws Exception
	{
		// An anonymous manager whose selected items are a copy of the set's selected source list.
		backupManager = new BackupManager(backupSet)
		{
			public ArrayList<String> getBackupSetItem()
			{
				return new ArrayList<String>(backupSet.getSelectedSourceList());
			}
		};
		// A file manager that is already set, for example by onInit, is kept.
		if (fileManager == null)
		{
			fileManager = createFileManager();
		}
	}

	@SuppressWarnings("unchecked")
	protected AM createFileManager() throws Exception
	{
		// The unchecked cast holds only while AM is BackupFileManager itself; a command with a
		// narrower AM overrides this.
		return (AM) new BackupFileManager(backupSet, destination, backupTime);
	}

	protected void reloadDbManager() throws Exception
	{
		backupManager.loadTempDbManager();
	}

	protected void releaseBackupResources() throws Exception
	{
		// Only the snapshot reference is cleared here; anything else opened in the cycle is
		// released by an override.
		snapshot = null;
	}

	protected TmpDbManager getTempDbManager()
	{
		return tempDbManager;
	}

	/** No snapshot unless the set asks for one (Windows volume shadow copy). */
	protected void applySnapshotSettings() throws Exception
	{
	}

	protected void awaitVssReady() throws java.io.IOException, InterruptedException
	{
	}

	protected boolean resolveShortcutSourcePaths() throws VSSException
	{
		return true;
	}

	/** The set's system exclude filter (its own working folder), hidden from the log. */
	protected void initFileFilters()
	{
		List<AbstractFilter> hidden = new ArrayList<AbstractFilter>();
		hidden.add(new com.ixdaria.cloudbacko.core.profile.BackupSet.SystemExcludeFilter(new File(backupSet.getWorkingDir(), backupSet.getID()).getAbsolutePath()));
		// The working-folder filter is used like any other filter but is passed to
		// logHiddenFilters, which logs nothing in this class.
		fileFilterList.addAll(hidden);
		logHiddenFilters(hidden);
	}

	protected void logHiddenFilters(List<? extends AbstractFilter> hiddenExcludeFilterList)
	{
	}

	protected void createBackupTask()
	{
		// Needs backupManager from initBackupResources; the shorter task constructor leaves the
		// task's file manager and shadow copy null.
		backupTask = new BackupFileTask(projectInfo, backupSetEvent, backupSet, destinationIds, scheduleHour, backupJobId, taskOptions, progressListener, backupStats, fileFilterList, backupManager.getFileIndex(), this);
	}

	/** The source scan before upload; the plain file command scans while uploading. */
	protected void initFileBackupTask(boolean runRealScan)
	{
	}

	protected void uploadBackupFiles() throws Exception
	{
		// Checked again because a cancel can arrive during the scan.
		if (isCancelled())
		{
			return;
		}
		uploadFiles(createHotUploadTask(), collectSourceFiles(backupSet));
	}

	protected HotUploadTask createHotUploadTask() throws Exception
	{
		return new HotUploadTask(backupSet, backupSetEvent, backupStats, fileManager, uploadAllowed);
	}

	/** Uploads the paths (folders with what they hold) through the task, telling the listeners of each file. */
	protected void uploadFiles(HotUploadTask task, List<String> paths) throws Exception
	{
		task.setFilters(fileFilterList);
		task.setFileListener(new HotUploadTask.FileListener()
		{
			public void fileUploaded(String path, long size)
			{
				if (backupTask != null)
				{
					backupTask.addFile(path, size);
				}
				for (BackupCmdListener l : listenerSupport.getListeners())
				{
					l.fileUploaded(path, size);
				}
			}

			// Lets the task stop between files once the command is cancelled.
			public boolean isCancelled()
			{
				return BackupFileCmd.this.isCancelled();
			}
		});
		try
		{
			task.upload(paths);
		}
		finally
		{
			// Sent even when the upload throws, so the server gets the index of the files already
			// stored.
			fileManager.sendIndex();
		}
	}

	/** The selected source paths of the set. */
	protected List<String> collectSourceFiles(BackupSet backupSet) throws Exception
	{
		// Returns a new list, so changes to it leave the set's own list as it was.
		return new ArrayList<String>(backupSet.getSelectedSourceList());
	}

	protected boolean fileExists(File file)
	{
		return file.exists();
	}

	protected void writeLog(String msg)
	{
		backupSetEvent.fireLogInfoEvent(msg);
	}

	protected void logStartBackupMsg()
	{
		// The message arguments are the set name, set ID, destination name and destination ID.
		backupSetEvent.fireLogInfoEvent(MessageManager.getMessage(scheduled ? "BACKUP_START_SCHEDULE_DEST" : "BACKUP_START_MANUAL_DEST", new Object[]{backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID()}));
	}

	protected void logEndBackupMsg()
	{
		AbstractReport.Status status = backupStats.status;
		boolean failed = status == AbstractReport.Status.COMPLETED_WITH_ERROR || status == AbstractReport.Status.INTERRUPTED_WITH_ERROR;
		// COMPLETED gives the success key; either error status gives the error key; any other
		// status, such as a cancel's COMPLETED_WITH_WARNING, gives the warning key.
		String key = status == AbstractReport.Status.COMPLETED ? "BACKUP_END_DEST_SUCCESSFUL" : failed ? "BACKUP_END_DEST_WITH_ERROR" : "BACKUP_END_DEST_WITH_WARNING";
		// lastErrorMessage is the fifth argument and may be null.
		String msg = MessageManager.getMessage(key, new Object[]{backupSet.getName(), backupSet.getID(), destination.getName(), destination.getID(), lastErrorMessage});
		if (status == AbstractReport.Status.COMPLETED)
		{
			backupSetEvent.fireLogInfoEvent(msg);
		}
		else if (failed)
		{
			backupSetEvent.fireLogErrorEvent(msg);
		}
		else
		{
			backupSetEvent.fireLogWarnEvent(msg);
		}
	}

	protected void logBackupReport(BackupReport report)
	{
		backupSetEvent.fireLogInfoEvent(report.getReportFile());
	}
}
