/*
 * Turns single local file-change records into backup requests for one backup set on a server. The
 * constructor names the job by rounding the current time down to an interval slot, starts the job
 * logger, a dispatcher thread over a shared queue and a timestamp thread, and logs the job start
 * on the server. Each change passed to upload is compared with the server's record of the same
 * path, fetched by RPC for the current job time, and becomes a new-file, update, move, delete,
 * header or permission task submitted to a thread pool. A false result asks the caller to offer
 * the change again later, and changes that clash with the current job are marked with jobPath so
 * they are held back until jobPath changes. finishBackup or stopWithReason ends the job, and
 * helper classes in the package read and set job time, stop state and dispatcher restart through
 * the static accessors at the end.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.DriveUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.ListenerRegistry;
import com.ixdaria.afc.util.OsUtil;
import com.ixdaria.afc.util.PoolTask;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.StatusListener;
import com.ixdaria.afc.util.TaskPool;
import com.ixdaria.ani.fsutil.FolderIterator;
import com.ixdaria.ani.util.FileInfo;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupJobLogger;
import com.ixdaria.obc.BackupOptions;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ConnectionException;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.DecodingInputStream;
import com.ixdaria.obc.FileChangeType;
import com.ixdaria.obc.MergeDeltaFileRequest;
import com.ixdaria.obc.ProfileXmlParser;
import com.ixdaria.obc.ResourceException;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.SemaphoreLimiter;
import com.ixdaria.obc.ServerAddress;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.UploadEnvironment;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;
import com.ixdaria.obc.core.bset.file.DeleteFileTask;
import com.ixdaria.obc.core.bset.file.FileSetException;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.MoveFileTask;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obc.core.bset.file.UpdateHeaderRequestTask;
import com.ixdaria.obc.core.bset.file.UpdatePermissionRequestTask;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import com.ixdaria.obc.core.bset.rpc.CdpListBackupFileRpc;
import com.ixdaria.obc.core.bset.rpc.CdpLogStartBackupRpc;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Handles the uploading of CDP changes to the backup set through the dispatcher.
 */
public class CdpUploadJob {

	/**
	 * Registered on backupSetEvent in startJob and removed again in finishBackup and
	 * stopWithReason.
	 */
	private EventListener listener = new CdpEventListener(this);

	/**
	 * Set by stop, finishBackup and stopWithReason; the recursive directory walks check it between
	 * children and return true at once when it is set, and the dispatcher restart wait in upload
	 * gives up on it.
	 */
	private boolean stopped = false;

	/**
	 * Woken by stopWithReason and handed out through getHelperLock, so a helper sleeping on it is
	 * released when the job stops.
	 */
	private SleepTimer helperLock = new SleepTimer();

	public com.ixdaria.obc.core.AppConfig profile;

	public BackupSet backupSet;

	private BackupSetEvent backupSetEvent = new BackupSetEvent();

	/**
	 * Replaced with a fresh instance in startJob; its session id is sent with the start, file-info
	 * and end RPCs, and every task submitted by this class receives it.
	 */
	private BackupOptions2 uploadState = new BackupOptions2();

	/**
	 * Read and written only through the synchronized isRunning and setRunning; upload holds it
	 * true for the length of one call, and finishBackup returns false without doing anything while
	 * it is set.
	 */
	private boolean running = false;

	/**
	 * The time for the current backup job
	 */
	private String jobDate = "";

	/**
	 * Base dir of the ipc folder.
	 */
	private File baseDir;

	/**
	 * Res resource for the language specific strings.
	 */
	private ObcRes res = com.ixdaria.obc.core.AppConfig.getObcRes();

	/**
	 * When set, startJob enables its backup privilege, and when the profile also has custom mode
	 * enabled, read access to a path is checked with the backup set's credentials before its file
	 * info is read.
	 */
	protected WindowsUtil accessGuard = null;

	private static final String ipcBackupSetDir = "ipc" + File.separator + "BackupSet";

	private static final boolean debugPermission = com.ixdaria.obc.Platform.DEBUG_PERMISSION;

	/** the list of tasks to be processed by the BackupDispatcher */
	private BackupOptions queue = new SemaphoreLimiter(0);

	/**
	 * Created in startJob and handed to every task and to rpcTask; upload calls resetAbort on it,
	 * so it must exist before the first upload.
	 */
	private CDPBackupSet dispatcher = null;

	private ListenerRegistry listenerRegistry = new ListenerRegistry();

	/**
	 * Added to listenerRegistry in startJob and removed when the job finishes or is stopped.
	 */
	private StatusListener statusListener = new CdpLogListener(this);

	/**
	 * When non-null, buildFileInfo maps a shadow path back to its volume before looking up the
	 * root type.
	 */
	protected ShadowCopy shadowCopy = null;

	private com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher rpcTask;

	/**
	 * The last path deleted in backup set.
	 */
	private String lastDeletedPath = "";

	/**
	 * The job thread for timing jobDate
	 */
	private Thread jobThread;

	/**
	 * Millisecond value of jobDate; server backup-job times are parsed and compared with it to
	 * tell whether a remote record belongs to an older job, this job, or a newer one.
	 */
	private long jobTime = 0;

	/**
	 * Formatted time one second before jobTime; getRemoteFileInfoAtPrevJob queries with it to get
	 * the record as it stood before this job.
	 */
	private String prevJobTime = "";

	/**
	 * When true, the next upload starts a fresh dispatcher thread, and doUploadFile returns false
	 * at its end so the change is retried.
	 */
	private boolean restartDispatcher = false;

	/**
	 * Logger for the backup set.
	 */
	private BackupJobLogger backupSetSession;

	/**
	 * Built in the constructor from the HTTP settings host, the user host and the backup set id;
	 * jobPath extends it with jobDate.
	 */
	private String backupSetPath;

	/**
	 * Key added to a change with addKey when it has to wait for a later job; doUpload skips any
	 * change already holding the current value, so marked changes come back only once jobPath is
	 * changed through setJobPath.
	 */
	private String jobPath;

	/**
	 * The thread running rpcTask; upload waits for it to end before starting a replacement when
	 * restartDispatcher is set.
	 */
	private Thread dispatchThread;

	/**
	 * Copied from the backup set's shadow copy flag in the constructor.
	 */
	private boolean updateEnabled = false;

	private boolean compressEnabled = false;

	/**
	 * Starts as STATE_ACTIVE; stopWithReason and setStopReason change it, and doUpload stops
	 * handing out work when it equals STATE_NOT_FOUND or STATE_LOCKED.
	 */
	private int stopReason = UserCdpManager.STATE_ACTIVE;

	/**
	 * Absolute path of the last new directory whose children were listed by doUploadFile; later
	 * type 1 changes at or under it are treated as already uploaded. Empty means none yet.
	 */
	private String uploadDirPath = "";

	protected String stopMessageKey = "BS_STOP_SUCCESS"; // default, stop success

	/**
	 * True while the next busy-machine delay should be written to the job log; the first delay
	 * logs and clears it, later delays only go to BackupLogger, and an idle check that passes sets
	 * it again.
	 */
	private boolean idleDelayLogged = true;

	// drive type of each fs root
	private HashMap fsRootTypes = new HashMap();

	/**
	 * Stays null in this class; isInBackupSet consults it only when it is non-null.
	 */
	private ArrayList excludedPaths = null;

	/**
	 * Idle-backup monitor for this set; when present, uploads and renames are delayed while
	 * isActive returns false.
	 */
	private com.ixdaria.obc.core.idlebkp.ActivityConsole idleBackupMonitor = null;

	/**
	 * HTTP settings from the profile; its host is the first part of backupSetPath.
	 */
	private ServerAddress backupRoot;

	private String serverHost;

	/**
	 * Pool every file task is submitted to; sized in the constructor and scanned by hasPendingTask
	 * for queued work on the same path.
	 */
	private TaskPool taskQueue;

	/**
	 * Creates the timestamp thread bound to this job; it is started once, in the constructor.
	 */
	private Thread createJobThread() {
		return new CdpTimestampThread(this, "[Thread][jobThread]");
	}

	/**
	 * Starts a new job logger when the given time is on another day than the current job.
	 */
	private boolean rollLogIfNewDay(long time) {
		// Compares only the day of the month of the given time and of jobTime. Example: a time on
		// the 5th against a jobTime on the 4th stops the old logger and starts a new one.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(jobTime);
		if (day != calendar.get(Calendar.DAY_OF_MONTH)) {
			backupSetSession.stopThread();
			// The new logger is named with today's date from the system clock, not from the given
			// time.
			backupSetSession = new BackupJobLogger(backupSet.getId(), getTodayString(), profile);
			backupSetSession.startThread();
			return true;
		}
		return false;
	}

	/**
	 * Sets up a running job at once: the profile is cloned, the job time and paths are derived,
	 * the logger, dispatcher and timestamp thread are started, and the task pool is sized last.
	 */
	public CdpUploadJob(com.ixdaria.obc.core.AppConfig profile, BackupSet backupSet) {
		this.profile = (com.ixdaria.obc.core.AppConfig) profile.clone();
		accessGuard = profile != null ? profile.getSharedFolders() : null;

		this.backupSet = backupSet;

		ObcRes.setLanguage(profile.getLanguage());

		Calendar calendar = Calendar.getInstance();
		// Rounds the current time down to a slot of the backup set's interval; for example minute
		// 37 with a 15 minute interval becomes minute 30, with seconds and milliseconds cleared.
		long roundedTime = roundTimeToSlot(backupSet.getCdpInterval(), calendar);

		jobDate = DateUtil.format(new Date(roundedTime), "yyyy-MM-dd-HH-mm-ss");
		// jobTime is taken back from the formatted string, so it has the same second-level
		// precision as the backup job field of server records it is compared with.
		jobTime = DateUtil.parse(jobDate, "yyyy-MM-dd-HH-mm-ss").getTime();
		// the previous job time is one second before this job
		prevJobTime = DateUtil.format(new Date(jobTime - 1000), "yyyy-MM-dd-HH-mm-ss");
		jobDate = DateUtil.format(new Date(roundedTime), "yyyy-MM-dd-HH-mm-ss");

		ServerInfo userConfig = profile.getUserConfig();
		backupRoot = profile.getHttpSettings();

		String backupRootPath = backupRoot.getHost();

		// Example: host H, user host U and set id S give H, U and S joined by the platform
		// separator.
		backupSetPath = backupRootPath + File.separator + userConfig.getHost() + File.separator + backupSet.getId();
		jobPath = backupSetPath + File.separator + jobDate;

		serverHost = userConfig.getHost();

		backupSetSession = new BackupJobLogger(backupSet.getId(), this.getTodayString(), profile);
		backupSetSession.startThread();

		// Listeners, dispatcher thread and the server start log are set up here, before the
		// timestamp thread starts.
		startJob();

		jobThread = createJobThread();

		jobThread.start();

		// warn about sources that are not on a supported drive type
		ArrayList srcFolderList = backupSet.getSourceList();

		for (int i = 0; i < srcFolderList.size(); i++) {
			String currFolder = (String) srcFolderList.get(i);
			// A source folder whose root does not report drive type 3 only gets a warning; it
			// stays in the set.
			if (DriveUtil.getDriveType(this.getRootOfPath(currFolder)) != 3) {
				backupSetEvent.fireLogWarnEvent(res.getMessage("CDP_SRC_PATH_INCOMPATIBLE", currFolder));
			}
		}

		this.updateEnabled = backupSet.isShadowCopyEnabled();
		this.compressEnabled = profile.getBackupSetList().isCompressEnabled();

		// build list of fs root
		loadRootTypes();

		// idle backup process/checking
		idleBackupMonitor = com.ixdaria.obc.core.idlebkp.ActivityConsole.create(backupSet, backupSetEvent);

		// Initialize the thread pool, keeping the default thread count if the setting is not a number
		String msg = "[UploadCDPJobCmd.init] BackupSet=" + backupSetPath;
		// Starts from the dispatcher's default thread count and takes the configured
		// concurrent-request value only when it parses as an integer.
		int maxThreads = CDPBackupSet.maxThreads;

		try {
			maxThreads = Integer.parseInt(CDPBackupSet.maxConcurrentRequest);
		} catch (NumberFormatException nfe) {
		}

		taskQueue = new TaskPool(msg, maxThreads);

	}

	/**
	 * Stops the backup process.
	 */
	public void stop() {
		// Only raises the flag; running directory walks and the dispatcher-restart wait notice it,
		// and no event is fired.
		stopped = true;
	}

	/**
	 * Entry point for one change: marks the job as running, clears any abort on the dispatcher,
	 * restarts the dispatcher thread if asked, then delegates to doUpload. Any Throwable is logged
	 * and the change is answered true, so it is not offered again.
	 */
	public boolean upload(a rowvalue) {

		try {
			setRunning(true);
			dispatcher.resetAbort();

			// start a new dispatcher thread once the old one has finished
			if (restartDispatcher) {
				// The replacement dispatcher task shares the same queue and CDPBackupSet as the
				// one it replaces.
				rpcTask = new com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher(backupSetEvent, queue, dispatcher);

				// Polls every two seconds until the old thread has ended, so the two dispatchers
				// do not overlap, unless a stop ends the wait early, in which case the new thread
				// is started anyway.
				while (dispatchThread.isAlive() && !stopped) {
					Thread.sleep(2000);
				}

				dispatchThread = new Thread(rpcTask, "[Thread][BackupSet Dispatcher][" + backupSet.getName() + "]");

				dispatchThread.start();

				restartDispatcher = false;
			}

			return doUpload(rowvalue);
		} catch (Throwable t) {
			t.printStackTrace();
			// Uses the message when it is non-empty and otherwise the exception's toString, so the
			// log never shows a blank error.
			if (!"".equals(t.getMessage()) && t.getMessage() != null) {
				backupSetEvent.fireLogErrorEvent(t.getMessage());
			} else {
				backupSetEvent.fireLogErrorEvent(t.toString());
			}
			return true;
		} finally {
			// Clearing running here lets finishBackup proceed even when the upload failed.
			setRunning(false);
		}
	}

	/**
	 * Work is done only while stopReason is neither STATE_NOT_FOUND nor STATE_LOCKED; in those two
	 * states every change is answered true and dropped.
	 */
	private boolean doUpload(a rowvalue) {
		// nothing is uploaded once the user is not found or locked
		if (!isModeNormal() && !isUserLocked()) {
			// A change marked with the current jobPath has already been deferred in this job and
			// is held back again.
			if (rowvalue.containsKey(jobPath)) {
				backupSetEvent.fireLogDebugEvent("doUpload: " + jobPath + " is skip");
				return false;
			}

			// A task already queued for the same path or display name makes this change wait, so
			// two tasks for one path are not queued side by side.
			if (hasPendingTask(rowvalue)) {
				return false;
			}

			// type 4 is a renamed entry
			if (rowvalue.getType() == 4) {
				return uploadWithRename(rowvalue);
			} else {
				return doUploadFile(rowvalue);
			}
		} else {
			return true;
		}
	}

	/**
	 * Handles a change whose old path is getPath and new path is getDisplayName. Directories are
	 * recreated at the new path child by child and the old remote directory is deleted; files with
	 * unchanged time and size become a move; other files are uploaded at the new path and re-sent
	 * as a type 2 change at the old path.
	 */
	private boolean uploadWithRename(a rowValue) {
		// a recently touched running flag delays the rename
		File workingSubDir = new File(baseDir, ipcBackupSetDir);
		File currentDir = new File(workingSubDir, backupSet.getId());
		File runningFile = new File(currentDir, "running");
		// The running flag file lives under baseDir in the ipc BackupSet folder named by the set
		// id.
		if (runningFile.exists()) {
			// 1000 * 300 ms is five minutes: a flag touched within that window pauses one second
			// and returns true, so the rename is not processed now.
			if (runningFile.lastModified() > System.currentTimeMillis() - 1000 * 300) {
				SleepTimer st = new SleepTimer();
				st.sleep(1000);
				return true;
			}
		}

		String sFromPath = rowValue.getPath();
		String sUploadPath = rowValue.getDisplayName();

		// A rename onto the same path is handled as an ordinary upload.
		if (sFromPath.equals(sUploadPath)) {
			return doUploadFile(rowValue);
		}

		ObcRes.setLanguage(profile.getLanguage());

		// Renames into a path outside the backup set are answered true and dropped.
		if (!this.isInBackupSet(sUploadPath)) {
			return true;
		}

		if (idleBackupMonitor != null) {
			if (!idleBackupMonitor.isActive()) {
				// See idleDelayLogged: only the first delay in a busy stretch reaches the job log.
				if (!idleDelayLogged) {
					com.ixdaria.obc.core.BackupLogger.log("UploadCDPJobCmd", "delay rename bcos not idle, without writing log:" + sUploadPath);
				} else {
					idleDelayLogged = false;
					backupSetEvent.fireLogInfoEvent(res.getMessage("IDLEBKP_MACHINE_BUSY"));
					backupSetEvent.fireLogDebugEvent("delay to rename:" + sUploadPath);
					com.ixdaria.obc.core.BackupLogger.log("UploadCDPJobCmd", "delay rename bcos not idle, write log:" + sUploadPath);
				}

				return false;
			} else {
				idleDelayLogged = true;
				com.ixdaria.obc.core.BackupLogger.log("UploadCDPJobCmd", "rename:" + sUploadPath);
			}
		}

		backupSetEvent.fireLogDebugEvent("upload: sUploadPath " + sUploadPath + " sFromPath " + sFromPath);

		try {
			backupSetEvent.fireLogDebugEvent("getRemoteInfo " + sFromPath);
			// Both remote records are looked up at the current job time; either may be null when
			// the server has no record.
			BackupFile oldRemoteFileInfo = getRemoteFileInfo(sFromPath);
			BackupFile newRemoteFileInfo = getRemoteFileInfo(sUploadPath);
			String oldBackupJobTime = oldRemoteFileInfo == null ? "" : oldRemoteFileInfo.getBackupJob();
			String newBackupJobTime = newRemoteFileInfo == null ? "" : newRemoteFileInfo.getBackupJob();
			// If either path was already written in this job the rename waits for the next job;
			// for example, an old record whose backup job equals jobDate makes this return false.
			if (oldBackupJobTime.equals(this.jobDate) || newBackupJobTime.equals(this.jobDate)) {
				backupSetEvent.fireLogDebugEvent("File \"" + sUploadPath + "\" already in backupjob \"" + this.jobDate + "\" will update on next backupjob");
				return false;
			}

			BufferedInputStream bis = null;

			// Any exception from the access check ends the rename in the catch below.
			if (accessGuard != null && profile.isCustomEnabled()) {
				accessGuard.isAccessRead(sUploadPath, backupSet.getUser(), backupSet.getPassword(), backupSet.getDomain());
			}

			FileInfo sourceFile = FileUtil.getFileInfo(sUploadPath, true);

			BackupFile3 backupFile3 = new BackupFile3(buildFileInfo(sourceFile, sUploadPath));
			// Directories are rebuilt at the new path rather than moved: a new-directory task
			// first, then each child as its own rename.
			if (backupFile3.isDir()) {
				backupFile3.setChangeType(FileChangeType.NEW_DIRECTORY);
				backupSetEvent.fireLogDebugEvent("doNewFile " + sUploadPath);

				CDPFileBackup task = new CDPFileBackup(dispatcher, backupFile3, uploadState, this);
				taskQueue.submit(task, "[NewFileTask]" + backupFile3.getFullPath());

				backupSetEvent.fireLogDebugEvent("List " + sUploadPath);
				boolean result = true;
				// Lists the local directory at the new location; each child keeps its name under
				// the old path so the recursive call can find its old remote record.
				FolderIterator it = FolderIterator.create(sourceFile.getAbsolutePath());
				try {
					while (it.hasNext()) {
						if (stopped)
							return true;

						String child = (String) it.next();
						File childInfo = new File(sourceFile.getAbsolutePath(), child);
						String childfromPath = sFromPath + File.separator + childInfo.getName();
						backupSetEvent.fireLogDebugEvent("childfromPath " + childfromPath);
						if (stopped)
							return true;

						// A false from any child makes the whole directory result false, but the
						// remaining children are still processed.
						if (!uploadWithRename(new a(childfromPath, childInfo.getAbsolutePath(), (byte) 4))) {
							result = false;
						}
					}
				} finally {
					// Closed in finally so the iterator is released even when a stop returns
					// early.
					it.close();
				}

				// The old remote directory is deleted only after its children have been queued at
				// the new path.
				if (oldRemoteFileInfo != null) {
					BackupFile3 oldbackupFile3 = new BackupFile3(oldRemoteFileInfo);
					oldbackupFile3.setChangeType(FileChangeType.DELETE_DIRECTORY);

					DeleteFileTask deletetask = new DeleteFileTask(dispatcher, oldbackupFile3, uploadState);
					taskQueue.submit(deletetask, "[DeleteFileTask]" + oldbackupFile3.getFullPath());
				}
				return result;
			} else if (oldRemoteFileInfo == null) {
				if (stopped)
					return true;

				// With no old remote record there is nothing to move, so the new path is uploaded
				// as a fresh type 1 change.
				return doUploadFile(new a(sUploadPath, "", (byte) 1));
			} else {
				boolean result2 = true;

				// Example: an old record modified at 1000 with size 20 and a local file at 1000
				// with size 20 is a move; any difference in either value falls to the upload
				// branch.
				long newRemoteLastModify = Long.parseLong(backupFile3.getLastModified());
				// same content moved to the new path
				if ((Long.parseLong(oldRemoteFileInfo.getLastModified()) == newRemoteLastModify)
						&& (oldRemoteFileInfo.getActualOrgFileSize().equals(backupFile3.getActualOrgFileSize()))) {
					backupSetEvent.fireLogDebugEvent("doMovedFiles " + sFromPath + " to " + sUploadPath);

					if (stopped)
						return true;

					// Works on a copy whose full path is the new location while its file points at
					// the old one, so the move task has both ends.
					backupFile3 = new BackupFile3(backupFile3);
					backupFile3.setFullPath(sUploadPath);

					backupFile3.setFile(new File(sFromPath));
					backupFile3.setChangeType(FileChangeType.MOVE_FILE);

					MoveFileTask fileTask = new MoveFileTask(dispatcher, backupFile3, uploadState);
					taskQueue.submit(fileTask, "[MoveFileTask]" + backupFile3.getFullPath());
				} else {
					// upload both the new and the old path
					result2 = doUploadFile(new a(sUploadPath, "", (byte) 1));
					// The old path is sent as type 2, which doUploadFile turns into a remote
					// delete when the local file no longer exists.
					boolean result3 = doUploadFile(new a(sFromPath, "", (byte) 2));

					if (result2 && result3) {
						return true;
					} else {
						// A failure of either half marks the original change so it waits for the
						// next job.
						rowValue.addKey(jobPath);
						return false;
					}
				}
				return true;
			}
		} catch (Exception ex) {
			// Errors are logged with the target path and the change is answered true.
			if (!"".equals(ex.getMessage()) && ex.getMessage() != null) {
				backupSetEvent.fireLogErrorEvent("Cannot upload " + sUploadPath + " Reason= " + ex.getMessage());
				return true;
			} else {
				backupSetEvent.fireLogErrorEvent("Cannot upload " + sUploadPath + " Reason= " + ex.toString());
				return true;
			}
		}
	}

	/**
	 * Uploads the given change.
	 * 
	 * @return false if the change should be retried later, otherwise true
	 */
	private boolean doUploadFile(a rowValue) {
		// Decides what one path needs by comparing local file info with the server's record at the
		// current job time. Missing local files lead to a remote delete for type 2 only; type or
		// content changes lead to replace or update; permission or name changes lead to header or
		// permission updates; paths without a record are new, and new directories for type 1 are
		// walked recursively.
		ObcRes.setLanguage(profile.getLanguage());

		String sUploadPath = rowValue.getPath();

		// Paths outside the backup set are answered true and dropped.
		if (!this.isInBackupSet(sUploadPath)) {
			return true;
		}

		// children of a directory uploaded in this job are already covered
		if (rowValue.getType() == 1 && !"".equals(uploadDirPath) && isSameOrUnder(sUploadPath, uploadDirPath)) {
			// Example: after directory D was listed as a new directory, a type 1 change for a file
			// under D returns true here without a server query.
			backupSetEvent.fireLogDebugEvent("[UploadCDPJobCmd.doUpload] Path='" + sUploadPath + "' is"
					+ " already upload by upload dir " + uploadDirPath);
			return true;
		}

		// Same busy-machine delay as in uploadWithRename, sharing idleDelayLogged.
		if (idleBackupMonitor != null) {
			if (!idleBackupMonitor.isActive()) {
				if (!idleDelayLogged) {
					com.ixdaria.obc.core.BackupLogger.log("UploadCDPJobCmd", "delay upload bcos not idle, without writing log:" + sUploadPath);
				} else {
					idleDelayLogged = false;
					backupSetEvent.fireLogInfoEvent(res.getMessage("IDLEBKP_MACHINE_BUSY"));
					backupSetEvent.fireLogDebugEvent("delay to upload:" + sUploadPath);
					com.ixdaria.obc.core.BackupLogger.log("UploadCDPJobCmd", "delay upload bcos not idle, write log:" + sUploadPath);
				}

				return false;
			} else {
				idleDelayLogged = true;
				com.ixdaria.obc.core.BackupLogger.log("UploadCDPJobCmd", "upload:" + sUploadPath);
			}
		}

		backupSetEvent.fireLogDebugEvent("[UploadCDPJobCmd.doUpload] Path='" + sUploadPath + "' is" + " selected to be backed up by CDP." + " Type="
				+ rowValue.getType());

		try {

			// The remote record is fetched before the existence check because both the delete
			// branch and the change branches need it.
			File sourceFile = new File(sUploadPath);

			// retrieve fileObject by querying the server
			BackupFile oldFileInfo = this.getRemoteFileInfo(sUploadPath);

			// if sourcefile cannot found
			if (!FileUtil.exists(sourceFile)) {
				backupSetEvent.fireLogDebugEvent("[UploadCDPJobCmd.doUpload] Path='" + sUploadPath + "'does not exist");

				// For any type other than 2, a vanished file is only reported, not deleted
				// remotely.
				if (rowValue.getType() != 2) {
					backupSetEvent.fireLogInfoEvent(res.getMessage("CDP_FILE_CHANGE_DOES_NOT_EXIST", sourceFile.getAbsolutePath()));
					return true;
				} else {
					if (oldFileInfo != null) {
						// A remote record from this job or a newer one is not deleted now; the
						// change is marked and retried in a later job. Example: a record whose job
						// equals jobDate parses to exactly jobTime, so the test holds.
						if (DateUtil.parse(oldFileInfo.getBackupJob(), "yyyy-MM-dd-HH-mm-ss").getTime() >= this.jobTime) {
							backupSetEvent.fireLogDebugEvent("File \"" + sourceFile.getAbsolutePath() + "\" already in backupjob \"" + this.jobDate
									+ "\" will Delete on next backupjob");
							rowValue.addKey(jobPath);
							return false;
						}
						backupSetEvent.fireLogDebugEvent("doDeletedFile " + oldFileInfo.getFullPath());

						if (stopped)
							return true;
						// paths under the last deleted directory are already deleted with it
						if ("".equals(this.lastDeletedPath) || !isSameOrUnder(oldFileInfo.getFullPath(), lastDeletedPath)) {
							// Skipped when the path equals or lies under lastDeletedPath, since
							// deleteTree already queued deletes for that whole subtree; otherwise
							// this path becomes the new lastDeletedPath.
							BackupFile3 backupToDelete = new BackupFile3(oldFileInfo);
							deleteTree(backupToDelete);
							lastDeletedPath = oldFileInfo.getFullPath();
						}
					} else {
						// No remote record and no local file: nothing is queued, and the method
						// falls through to the final return.
						backupSetEvent.fireLogDebugEvent("File not exist and doUnchangeFile " + sourceFile.getAbsolutePath());
					}
				}
			} else {
				BackupFile3 currentInfo;

				BufferedInputStream bis = null;

				// Same access check as for renames; an exception here is caught at the end and
				// logged.
				if (accessGuard != null && profile.isCustomEnabled()) {
					accessGuard.isAccessRead(sUploadPath, backupSet.getUser(), backupSet.getPassword(), backupSet.getDomain());
				}

				FileInfo fInfo = FileUtil.getFileInfo(sUploadPath, true);

				// The file may vanish between the existence check and reading its info; that case
				// is dropped.
				if (fInfo == null) {
					backupSetEvent.fireLogDebugEvent("File sUploadPath " + sUploadPath + " does not exist.");
					return true;
				}

				backupSetEvent.fireLogDebugEvent("nFile sUploadPath " + sUploadPath + " type " + fInfo.getLinkType());

				currentInfo = this.buildFileInfo(fInfo, sUploadPath);

				String filePermission = currentInfo.getFilePermission();

				if (oldFileInfo != null) {

					// Parsed backup job of the remote record, compared with jobTime to get
					// isSameJobTime (written earlier in this job) and isUpdated (written by a
					// newer job).
					long nOldFileBackupTime = DateUtil.parse(oldFileInfo.getBackupJob(), "yyyy-MM-dd-HH-mm-ss").getTime();

					boolean isSameJobTime = nOldFileBackupTime == this.jobTime;

					boolean isUpdated = nOldFileBackupTime > this.jobTime;

					// Type changes are checked first, so a link that became a regular file is
					// replaced rather than updated.
					if (isTypeChanged(currentInfo, oldFileInfo)) {
						// Replacement happens only when the remote record is from an older job;
						// otherwise the change is marked and waits.
						if (!isSameJobTime && !isUpdated) {
							// do delete + new, in recursive manner including the children
							backupSetEvent.fireLogDebugEvent("Type Change from remoteFile:" + oldFileInfo.getFileSystemObjectType() + " to "
									+ currentInfo.getFileSystemObjectType());
							return this.replaceRemoteFile(currentInfo, oldFileInfo);
						}

						// retry after the job holding this file
						rowValue.addKey(jobPath);
						return false;

					} else if (isFileChanged(currentInfo, oldFileInfo)) {
						long nOldFileLastUpdatedTime = Long.parseLong(oldFileInfo.getLastModified());
						long minUpdateInterval = this.getMinUpdateInterval();

						// Example: with a 10 minute interval and a remote modified time 4 minutes
						// ago, bTooFrequent is true; a remote record with the CDP flag then drops
						// this change by returning true.
						boolean bTooFrequent = System.currentTimeMillis() - nOldFileLastUpdatedTime < minUpdateInterval;
						if (bTooFrequent && oldFileInfo.getCdp()) {
							backupSetEvent
									.fireLogDebugEvent("File \"" + sourceFile.getAbsolutePath() + "\" is updated too" + " frequent."
											+ " The minimum interval for update file within this job" + " is \"" + minUpdateInterval + "\"ms."
											+ " This file would not backup.");
							return true;
						}

						// A newer job on the server holds a later version than this job, so the
						// update is held back and marked.
						if (isUpdated) {
							// file has a newer backup job on the server, try again later
							backupSetEvent.fireLogDebugEvent(
									"File \"" + sourceFile.getAbsolutePath() + "\" has" + " an updated backup job on Server \""
											+ oldFileInfo.getBackupJob() + "\"." + " Backup of this file has been delayed.");
							rowValue.addKey(jobPath);
							return false;
						}

						// Delta bookkeeping (job, full job, block size, delta count, full size,
						// crypto) is copied from the remote record so uploadFile can choose
						// between full and delta upload.
						currentInfo.setBackupJob(oldFileInfo.getBackupJob());
						currentInfo.setFullBackupJob(oldFileInfo.getFullBackupJob());
						currentInfo.setDeltaBlockSize(oldFileInfo.getDeltaBlockSize());
						currentInfo.setNumOfDeltaMade(oldFileInfo.getNumOfDeltaMade());
						currentInfo.setFullBackupFileSize(oldFileInfo.getFullBackupFileSize());

						currentInfo.setCrypto(oldFileInfo.getCrypto());
						// When this job already holds a version, the values from the previous
						// job's record replace the ones just copied, so the delta is based on the
						// state before this job; if that record is missing, the current job's
						// values stay.
						if (isSameJobTime) {
							currentInfo.setType(oldFileInfo.getType());
							// take the backup info of the previous job
							BackupFile remoteFile = this.getRemoteFileInfoAtPrevJob(sUploadPath);
							if (remoteFile != null) {
								currentInfo.setBackupJob(remoteFile.getBackupJob());
								currentInfo.setFullBackupJob(remoteFile.getFullBackupJob());
								currentInfo.setDeltaBlockSize(remoteFile.getDeltaBlockSize());
								currentInfo.setNumOfDeltaMade(remoteFile.getNumOfDeltaMade());
								currentInfo.setFullBackupFileSize(remoteFile.getFullBackupFileSize());
								currentInfo.setCrypto(remoteFile.getCrypto());
							}

						}

						com.ixdaria.obc.core.BackupLogger.debug("doUpdatedFile=" + currentInfo.getFullPath() + ", " + "BackupJob=" + currentInfo.getBackupJob()
								+ ", " + "FullBackupJob=" + currentInfo.getFullBackupJob() + ", " + "Type=" + currentInfo.getType());
						if (stopped)
							return true;
						// uploadFile queues the update task; the method then falls through to the
						// final return.
						uploadFile(currentInfo, isSameJobTime);
					} else {
						boolean updated = false;
						// Content is unchanged here, so only permission and display name are
						// compared.
						boolean permissionChanged = !isPermissionEqual(currentInfo, oldFileInfo);
						boolean nameChanged = !currentInfo.getDisplayName().equals(oldFileInfo.getDisplayName());
						if (permissionChanged || nameChanged) {
							// A header change for a path already written in this job is deferred
							// to the next job.
							if (isSameJobTime) {
								rowValue.addKey(jobPath);
								return false;
							}

							if (stopped)
								return true;

							// The profile token checks choose what is sent: with the first token
							// any change goes through updateHeader; with the second, permission
							// changes use updatePermission and name-only changes updateHeader;
							// otherwise only permission changes are sent and a name-only change is
							// treated as unchanged.
							if (profile.checkToken("6.23.2.1")) {
								updateHeader(currentInfo, sUploadPath);
								updated = true;
							} else if (profile.checkToken("6.12.1.0")) {
								if (permissionChanged) {
									updatePermission(currentInfo, sUploadPath);
									updated = true;
								} else if (nameChanged) {
									updateHeader(currentInfo, sUploadPath);
									updated = true;
								}
							} else if (permissionChanged) {
								updatePermission(currentInfo, sUploadPath);
								updated = true;
							}
						}

						// Nothing was queued, so the change is reported as unchanged and done.
						if (!updated) {
							backupSetEvent.fireLogDebugEvent("File exist and doUnchangeFile " + sourceFile.getAbsolutePath());

							return true;
						}
					}
				} else {
					backupSetEvent.fireLogDebugEvent("doNewFile " + sUploadPath);

					if (stopped)
						return true;

					// Delta settings for a new file: a temp-file path is set only for regular
					// files when both delta flags are on and the size is above the minimum and
					// above zero.
					boolean isDeltaBlock = profile.getBackupSetList().isDeltaBlockEnabled();
					boolean isNewDelta = backupSet.isDeltaEnabled();
					long minCompressSize = backupSet.getMinDeltaFileSize();

					if (currentInfo.isDir()) {
						currentInfo.setChangeType(FileChangeType.NEW_DIRECTORY);
					} else if (currentInfo.isFile()) {
						currentInfo.setChangeType(FileChangeType.NEW_FILE);

						if (isNewDelta) {

							long actualSize = currentInfo.getFileSize();

							// large files get a temp file path
							if (isDeltaBlock && isNewDelta && actualSize > minCompressSize && actualSize > 0) {
								// Example: with a minimum of 1048576 bytes a file of 2000000 bytes
								// gets a temp file, while a file of exactly 1048576 bytes does
								// not, since the test is strictly greater.
								currentInfo.setTempFilePath(backupSet.getTempFile(currentInfo.getName(), false).getAbsolutePath());
							}

						}

					}

					// The parent's new-file task is queued before any child is visited.
					CDPFileBackup newFileTask = new CDPFileBackup(dispatcher, currentInfo, uploadState, this);
					taskQueue.submit(newFileTask, "[NewFileTask]" + currentInfo.getFullPath());

					// File-system objects are not followed into their targets, even when the
					// target is a directory.
					if (currentInfo.isFileSystemObject()) {
						return true;
					}

					// list the children of a new directory
					if (currentInfo.isDir() && rowValue.getType() == 1) {

						// Children are walked only for type 1 changes, each as a type 1 change of
						// its own; any child returning false makes the result false.
						boolean result = true;
						FolderIterator it = FolderIterator.create(fInfo.getAbsolutePath());

						try {
							while (it.hasNext()) {
								if (stopped)
									return true;

								String child = (String) it.next();
								String childPath = fInfo.getAbsolutePath() + File.separator + child;
								backupSetEvent.fireLogDebugEvent("childPath " + childPath);

								if (stopped)
									return true;

								if (!doUploadFile(new a(childPath, "", (byte) 1))) {
									result = false;
								}

							}

						} finally {
							it.close();
						}

						// Recorded after the walk, so later type 1 changes for paths under this
						// directory are answered true without a server query.
						uploadDirPath = fInfo.getAbsolutePath();

						return result;
					}
				}

			}
		} catch (Exception ex) {
			// The message keeps the path and exception text; the change then reaches the final
			// return.
			String message = "[UploadCDPJobCmd.doUploadFile] Cannot upload '" + sUploadPath + "' Reason:" + ex.getMessage();
			backupSetEvent.fireLogErrorEvent(message);
			ex.printStackTrace();
		}
		// Reached after deletes, updates, header changes, new files and caught errors: true unless
		// a dispatcher restart is pending, in which case the change is offered again.
		return !restartDispatcher;
	}

	/**
	 * Queues a permission-only update carrying the current local permission string.
	 */
	private void updatePermission(BackupFile3 currentFile, String sUploadPath) throws FileTaskException {

		backupSetEvent.fireLogDebugEvent("doUpdatePermission " + sUploadPath);

		currentFile.setChangeType(FileChangeType.UPDATE_PERMISSION);
		UpdatePermissionRequestTask fileTask = new UpdatePermissionRequestTask(dispatcher, currentFile, uploadState);
		taskQueue.submit(fileTask, "[UpdatePermissionTask]" + currentFile.getFullPath());
	}

	/**
	 * Queues a header update, used for name changes and, when the profile token allows, for
	 * permission changes too.
	 */
	private void updateHeader(BackupFile3 currentFile, String sUploadPath) throws FileTaskException {
		backupSetEvent.fireLogDebugEvent("doUpdateHeader " + sUploadPath);
		currentFile.setChangeType(FileChangeType.UPDATE_HEADER);
		UpdateHeaderRequestTask fileTask = new UpdateHeaderRequestTask(dispatcher, currentFile, uploadState);
		taskQueue.submit(fileTask, "[UpdateHeaderTask]" + currentFile.getFullPath());
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Ends the job once no upload is running: requests a delta merge, logs the end on the server,
	 * fires the completion events with the message for stopMessageKey, then unregisters listeners
	 * and stops the logger. Exceptions after the merge are swallowed and true is returned.
	 */
	public synchronized boolean finishBackup() {
		if (this.isRunning()) {
			return false;
		}
		try {
			try {
				// A merge failure is logged but does not block the end-of-job log.
				syncDeltaMerge();
			} catch (Exception ex) {
				backupSetEvent.fireLogErrorEvent("[UploadCDPJobCmd.finishBackup] Delta merge request failed. Reason:" + ex);
			}
			endBackupLog();
			ObcRes.setLanguage(profile.getLanguage());
			backupSetEvent.fireNoMoreRequestEvent("");
			backupSetEvent.fireCompletedEvent(res.getMessage(this.stopMessageKey));
			backupSetEvent.fireLogDebugEvent("End BackupJob " + jobDate);
			// Reset after use so a later completion reports success unless another key is set.
			this.stopMessageKey = "BS_STOP_SUCCESS"; // set default
			listenerRegistry.remove(statusListener);
			backupSetEvent.removeListener(listener);
			// Set after the listeners are removed; from here any directory walk still running ends
			// early.
			stopped = true;
			if (backupSetSession != null)
				backupSetSession.stopThread();
		} catch (Exception ex) {
		}
		return true;
	}

	// registers the listeners, starts the dispatcher and logs the job start
	private synchronized void startJob() {
		// Clears the stop flag so the new job accepts changes.
		stopped = false;
		backupSetEvent.addListener(listener);

		// register listener
		listenerRegistry.add(statusListener);

		// A fresh state object gives this job its own session id for the start RPC below and for
		// later tasks.
		uploadState = new BackupOptions2();

		// initialize dispatcher
		dispatcher = new CDPBackupSet(backupSetEvent, backupSet, jobDate, queue, profile, backupSet.getBackupType(), this);

		// rpcTask and dispatcher share queue, which the thread started below processes.
		rpcTask = new com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher(backupSetEvent, queue, dispatcher);

		dispatchThread = new Thread(rpcTask, "[Thread][BackupSet Dispatcher][" + backupSet.getName() + "]");

		dispatchThread.start();

		if (accessGuard != null)
			accessGuard.enableBackupPrivilege();

		// Lowers the priority of the calling thread, so the thread that builds the job runs at
		// minimum priority afterwards.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		String msg = com.ixdaria.obc.Platform.OS_NAME + " (" + com.ixdaria.obc.Platform.getOsVersion() + ")";
		String pkgVer = com.ixdaria.obc.core.AppConfig.getProductInfo().getVersionMessageKey();
		// The version message is formatted from the OS name and version and logged both hidden and
		// to the server.
		String jre = res.getMessage(pkgVer, msg, "6.29.0.0");

		this.backupSetEvent.fireLogHideInfoEvent(jre);
		this.backupSetEvent.fireLogServerInfoEvent(jre);

		backupSetEvent.fireStartBackupEvent("");

		// Logs the job start on the server after the start event and before any change is
		// uploaded.
		checkServerReply();

		backupSetEvent.fireLogDebugEvent("Create job " + jobDate);
	}

	/**
	 * Sends the start-of-job RPC with jobDate and the session id and reads one reply line. A reply
	 * other than the exact OK line is thrown and, like any I/O error, ignored, so a failed start
	 * log does not stop the job.
	 */
	private void checkServerReply() {
		// log the start of the backup job on the server, errors are ignored
		try {
			ServerInfo user = profile.getUserConfig();
			String sHost = user.getHost();
			String sPort = user.getPort();
			InputStream is = new CdpLogStartBackupRpc(profile, sHost, sPort, backupSet, jobDate, this.uploadState.getSessionId()).send();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				try {
					String sLine = reader.readLine();
					if (!"<Reply><OK/></Reply>".equals(sLine)) {
						throw new Exception(sLine);
					}
				} finally {
					reader.close();
				}
			} finally {
				is.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes the "backup job finished" entry in the server log.
	 */
	private void endBackupLog() {
		// Host and port come from the user config, as for the other RPCs.
		ServerInfo user = profile.getUserConfig();
		String sHost = user.getHost();
		String sPort = user.getPort();
		String sBset = backupSet.getId();
		try {

			// Sends the end-of-job log carrying stopMessageKey and reports through backupSetEvent.
			new EndBackup.CDPFile(sHost, sPort, sBset, jobDate, this.uploadState.getSessionId(), stopMessageKey, profile).log(backupSetEvent);

			// The last backup time is updated only when the end log raised no exception.
			backupSet.setLastBackupTime(System.currentTimeMillis());
		} catch (Exception ex) {
			String msg = "[BackupSetCmd.doEndBackup]: Error logging end to server." + " Exception = '" + ex.getMessage() + "'";
			backupSetEvent.fireLogErrorEvent(msg);
		}
	}

	/**
	 * Asks the server for its record of a path at jobDate and parses the decoded reply. A null
	 * stream becomes an IOException; SAX errors USER_NOT_EXIST, USER_LOCKED and USER_SUSPENDED
	 * fire the matching stop event and still return whatever the parser produced, while other SAX
	 * errors are rethrown.
	 */
	public BackupFile getRemoteFileInfo(String fileName) throws IOException, ParserConfigurationException, SAXException {
		ProfileXmlParser parser = new ProfileXmlParser();
		ServerInfo user = profile.getUserConfig();
		String sHost = user.getHost();
		String sPort = user.getPort();
		InputStream is = new com.ixdaria.obc.core.bset.rpc.CdpFileInfoRpc(sHost, sPort, backupSet.getId(), jobDate, this.uploadState.getSessionId(), profile, fileName).send();
		if (is == null)
			throw new IOException("Host not found");

		try {
			is = new DecodingInputStream(is);
			parser.parse(is);
		} catch (SAXException sex) {
			if (sex.getMessage().equals("USER_NOT_EXIST"))
				backupSetEvent.fireStopByDeleteUserEvent(res.getMessage(sex.getMessage()));
			else if (sex.getMessage().equals("USER_LOCKED"))
				backupSetEvent.fireStopByLockUserEvent(res.getMessage(sex.getMessage()));
			else if (sex.getMessage().equals("USER_SUSPENDED"))
				backupSetEvent.fireStopByUserSuspendedEvent(res.getMessage(sex.getMessage()));
			else
				throw sex;
		} finally {
			is.close();
		}

		// doUploadFile and uploadWithRename treat a null result as no remote record.
		return parser.getBackupFile();
	}

	/**
	 * Same as getRemoteFileInfo but queried at prevJobTime, one second before this job, to get the
	 * record as it stood before it.
	 */
	public BackupFile getRemoteFileInfoAtPrevJob(String fileName) throws IOException, ParserConfigurationException, SAXException {
		ProfileXmlParser parser = new ProfileXmlParser();
		ServerInfo user = profile.getUserConfig();
		String sHost = user.getHost();
		String sPort = user.getPort();
		InputStream is = new com.ixdaria.obc.core.bset.rpc.CdpFileInfoRpc(sHost, sPort, backupSet.getId(), prevJobTime, this.uploadState.getSessionId(), profile, fileName).send();
		if (is == null)
			throw new IOException("Host not found");

		try {
			is = new DecodingInputStream(is);
			parser.parse(is);
		} catch (SAXException sex) {
			if (sex.getMessage().equals("USER_NOT_EXIST"))
				backupSetEvent.fireStopByDeleteUserEvent(res.getMessage(sex.getMessage()));
			else if (sex.getMessage().equals("USER_LOCKED"))
				backupSetEvent.fireStopByLockUserEvent(res.getMessage(sex.getMessage()));
			else if (sex.getMessage().equals("USER_SUSPENDED"))
				backupSetEvent.fireStopByUserSuspendedEvent(res.getMessage(sex.getMessage()));
			else
				throw sex;
		} finally {
			is.close();
		}

		return parser.getBackupFile();
	}

	public BackupSet getBackupSet() {
		return backupSet;
	}

	public com.ixdaria.obc.core.AppConfig getProfile() {
		return profile;
	}

	public boolean isUpdateEnabled() {
		return this.updateEnabled;
	}

	public boolean isCompressEnabled() {
		return this.compressEnabled;
	}

	/**
	 * Ends the job because of the user's account state: releases the idle monitor, stops delta
	 * generation, wakes helperLock, records the reason, fires the completion event with a matching
	 * message and unregisters listeners. Unlike finishBackup it sends no end log and runs no delta
	 * merge.
	 */
	public void stopWithReason(int reason) {
		com.ixdaria.obc.core.idlebkp.ActivityConsole.release(backupSet);
		dispatcher.stopGeneration();
		helperLock.wakeUp();
		stopped = true;

		// Recording the reason makes doUpload answer true without work while it is STATE_NOT_FOUND
		// or STATE_LOCKED.
		this.stopReason = reason;

		backupSetEvent.fireNoMoreRequestEvent("");

		ObcRes.setLanguage(profile.getLanguage());
		String msg = res.getMessage("USER_NOT_EXIST");
		// Any reason other than locked or suspended is reported with the user-not-exist message.
		if (reason == UserCdpManager.STATE_LOCKED)
			msg = res.getMessage("USER_LOCKED");
		else if (reason == UserCdpManager.STATE_SUSPENDED)
			msg = res.getMessage("USER_SUSPENDED");
		backupSetEvent.fireCompletedEvent(msg);
		backupSetEvent.fireLogDebugEvent("End BackupJob " + jobDate);

		listenerRegistry.remove(statusListener);
		backupSetEvent.removeListener(listener);
		stopped = true;
		if (backupSetSession != null)
			backupSetSession.stopThread();
	}

	/**
	 * Only the system interruption also stops delta generation on the dispatcher; the running flag
	 * is cleared and the event fired, but listeners stay registered.
	 */
	public void interruptBySystem() {
		com.ixdaria.obc.core.idlebkp.ActivityConsole.release(backupSet);
		dispatcher.stopGeneration();
		this.setRunning(false);
		backupSetEvent.fireInterruptedBySystemEvent("");
	}

	/**
	 * Releases the idle monitor, clears running and fires the scheduler interruption event; the
	 * dispatcher is left as it is.
	 */
	public void interruptByScheduler() {
		com.ixdaria.obc.core.idlebkp.ActivityConsole.release(backupSet);
		this.setRunning(false);
		backupSetEvent.fireInterruptedBySchedulerEvent("");
	}

	public void interruptByUser() {
		com.ixdaria.obc.core.idlebkp.ActivityConsole.release(backupSet);
		this.setRunning(false);
		backupSetEvent.fireInterruptedByUserEvent("");
	}

	public boolean isInBackupSet(String fileName) {
		// 1 based on backupSetFile
		boolean inSet = this.backupSet.isIncluded(fileName);

		// 2. for excluded file
		if (!inSet && excludedPaths != null) {
			inSet = this.backupSet.isInPaths(fileName, this.excludedPaths);
		}

		return inSet;
	}

	/**
	 * Returns at most one entry: the loop stops at the first root that is a prefix of the path or
	 * has the path as its prefix, and that root is listed by its first two characters only when
	 * its drive type is 3. Example: a matching root C:\ gives C:.
	 */
	public ArrayList getRootsOfPath(String path) {
		ArrayList list = new ArrayList();
		HashMap tempMap = new HashMap();
		String roots[] = DriveUtil.getRoots();
		for (int i = 0; i < roots.length; i++) {
			String currentRoot = DriveUtil.getRootPath(roots[i]);
			if (path.startsWith(currentRoot) || currentRoot.startsWith(path)) {
				tempMap.put(currentRoot, "");

				break;
			}
		}
		for (Map.Entry entry : (Set<Map.Entry>) tempMap.entrySet()) {
			String root = (String) entry.getKey();

			if (DriveUtil.getDriveType(root) == 3) {
				list.add(root.substring(0, 2));
			}
		}
		return list;
	}

	/**
	 * Converts the backup set's update interval from minutes to milliseconds; 5 gives 300000.
	 */
	public long getMinUpdateInterval() {
		return backupSet.getUpdateInterval() * 60000L;
	}

	/**
	 * Replaces profile and backup set with clones and acquires the idle monitor again; job date,
	 * paths, dispatcher and pool stay as they were.
	 */
	public void reconfigure(com.ixdaria.obc.core.AppConfig profile, BackupSet backupSet) {
		this.profile = (com.ixdaria.obc.core.AppConfig) profile.clone();
		this.backupSet = (BackupSet) backupSet.clone();
		idleBackupMonitor = com.ixdaria.obc.core.idlebkp.ActivityConsole.acquire(backupSet, backupSetEvent);
	}

	/**
	 * Rounds the time down to the start of its time slot.
	 */
	private long roundTimeToSlot(int nTimeInterval, Calendar calendar) {
		int currentMinute = calendar.get(Calendar.MINUTE);
		// With an interval of 60 or more the job starts on the hour, whatever the minute.
		if (nTimeInterval >= 60) {
			// timeInterval is always per hour in the case
			calendar.set(Calendar.MINUTE, 0);
		} else if (currentMinute != 0) {
			int roundedMinute = 0;
			// Scans the slot list from the end for the largest slot at or below the current
			// minute. Example: interval 15 gives 15, 30, 45, 60, so minute 37 picks 30, while
			// minute 7 matches none and keeps 0.
			ArrayList minSlots = buildMinuteSlots(nTimeInterval);
			for (int i = minSlots.size() - 1; i >= 0; i--) {
				int currentLevel = ((Integer) minSlots.get(i)).intValue();
				if (currentMinute >= currentLevel) {
					roundedMinute = currentLevel;
					break;
				}
			}
			calendar.set(Calendar.MINUTE, roundedMinute);
		}

		// Seconds and milliseconds are cleared in every case, so all times within one slot give
		// the same jobDate.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Builds cumulative slot ends up to and including the first one at or past 60. Example:
	 * interval 7 gives 7, 14, and so on up to 56 and 63, and interval 20 gives 20, 40, 60.
	 */
	private static ArrayList buildMinuteSlots(int nTimeInterval) {
		ArrayList list = new ArrayList();
		int accumulate = 0;
		while (accumulate < 60) {
			accumulate += nTimeInterval;
			list.add(new Integer(accumulate));
		}
		return list;
	}

	/**
	 * Day-level date in yyyy-MM-dd form used to name the job logger.
	 */
	public String getTodayString() {
		return DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd");
	}

	/**
	 * Returns the first platform root that is a prefix of the path or that the path is a prefix
	 * of, or the path itself when none matches; the constructor uses it to check each source
	 * folder's drive type.
	 */
	public String getRootOfPath(String path) {
		String root[] = DriveUtil.getRoots();
		for (int i = 0; i < root.length; i++) {
			String currentRoot = DriveUtil.getRootPath(root[i]);
			if (path.startsWith(currentRoot) || currentRoot.startsWith(path)) {
				return currentRoot;
			}
		}
		return path;
	}

	/**
	 * True only when stopReason equals STATE_NOT_FOUND.
	 */
	public boolean isModeNormal() {
		return this.stopReason == UserCdpManager.STATE_NOT_FOUND;
	}

	public boolean isUserLocked() {
		return this.stopReason == UserCdpManager.STATE_LOCKED;
	}

	public boolean isUserSuspended() {
		return this.stopReason == UserCdpManager.STATE_SUSPENDED;
	}

	/**
	 * Builds the local record that is compared with the server's: type T for directories and F
	 * otherwise, last modified time and sizes as strings, permission, a root-type value in the
	 * fork count field and, for file-system objects, their target type and raw and resolved target
	 * paths.
	 */
	private BackupFile3 buildFileInfo(FileInfo fInfo, String fullPath) {
		String fType = fInfo.isDir() ? "T" : "F";

		long lastModify = fInfo.getLastModified();

		long length = fInfo.getSize();

		String filePermission = fInfo.getFilePermission();

		long actualFileSize = fInfo.getActualFileSize();

		String tempFilePath = "";

		String forkCount;
		// On macOS the fork count field gets a fixed marker; elsewhere it carries the drive type
		// of the path's root.
		if (OsUtil.IS_MAC) {
			forkCount = "MAC_FORK_FILE";
		} else {
			// map a shadow copy path back to its volume
			String sRoot = shadowCopy == null ? fInfo.getPath() : shadowCopy.ShadowPathToVolume(fInfo.getPath());
			// If the shadow copy cannot map the path, the path itself is used.
			if (sRoot == null)
				sRoot = fInfo.getPath();
			int nType = getRootType(sRoot);
			// A root type of 0, which getRootType returns when no cached root matched, leaves the
			// field empty.
			forkCount = nType != 0 ? Integer.toString(nType) : "";
		}

		this.backupSetEvent.fireLogDebugEvent("sUploadPath " + fullPath + " type " + fInfo.getLinkType());

		BackupFile3 fiLocalChild = new BackupFile3(fType, "", fullPath, Long.toString(lastModify), -1L, "", false, "", length, length, "",
				-1, -1, "", "", "", "", "", "", "", filePermission, forkCount, Long.toString(actualFileSize), "", "", fInfo.getPath());

		// Paths ending in a drive colon and backslash, as a drive root does, carry no permission
		// string.
		if (fullPath.endsWith(":\\")) {
			fiLocalChild.setFilePermission("");
		}

		fiLocalChild.setFileSystemObjectType(fInfo.getLinkType());

		if (fiLocalChild.isFileSystemObject()) {
			fiLocalChild.setFileSystemObjectTargetType(FileUtil.getTargetType(fInfo));

			String sFileSystemObjectTargetPath = fInfo.FileSystemObjectTargetPath();

			// The target path is resolved against the object's own absolute path, and both the raw
			// and the resolved form are kept.
			String sFileSystemObjectTargetCanonicalPath = UploadEnvironment.resolvePath(fInfo.getAbsolutePath(), sFileSystemObjectTargetPath);
			fiLocalChild.setFileSystemObjectTargetPath(sFileSystemObjectTargetPath);
			fiLocalChild.setFileSystemObjectTargetCanonicalPath(sFileSystemObjectTargetCanonicalPath);
		}
		return fiLocalChild;
	}

	/**
	 * Unpacks fs root char and types as hash map for fast access.
	 */
	private void loadRootTypes() {
		// Called once in the constructor; the cached types are not refreshed if drives change
		// later.
		String roots[] = DriveUtil.getRoots();

		for (int i = 0; i < roots.length; i++) {
			String currentRoot = DriveUtil.getRootPath(roots[i]);
			int nType = DriveUtil.getDriveType(currentRoot);

			this.fsRootTypes.put(currentRoot, new Integer(nType));
		}
	}

	/**
	 * Returns the cached type of the first root that prefixes the path or is prefixed by it;
	 * HashMap iteration order decides which match wins when several roots match, and 0 is returned
	 * when none does.
	 */
	private int getRootType(String path) {
		for (Map.Entry entry : (Set<Map.Entry>) this.fsRootTypes.entrySet()) {
			String currentRoot = (String) entry.getKey();
			int nType = ((Integer) entry.getValue()).intValue();

			if (path.startsWith(currentRoot) || currentRoot.startsWith(path)) {
				return nType;
			}
		}
		return 0;
	}

	/**
	 * Requests the server to merge the delta files of this backup set, if allowed.
	 */
	private void syncDeltaMerge() throws IOException {
		// Nothing is sent when the backup set does not allow merges.
		if (!backupSet.isDeltaMergeAllowed()) {
			return;
		}
		if (!profile.getBackupSetList().isDeltaMergeEnabled()) {
			// not enabled, but at least note it
			backupSetEvent.fireInfoEvent(res.getMessage("BS_DELTA_MERGE_NOT_ENABLED"));
			return;
		}

		ServerInfo user = profile.getUserConfig();
		String sLogin = user.getLoginName();
		String sPassword = user.getPassword();
		CryptoSettings cs = backupSet.getCryptoSettings();
		// The request carries the user's login and password and the backup set's key.
		InputStream is = new MergeDeltaFileRequest(profile, sLogin, sPassword, backupSet.getId(), cs.getKey()).send();
		try {
			is = new DecodingInputStream(is);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				String sLine = reader.readLine();
				// Only the exact OK reply line counts as success; any other line is logged as a
				// server error.
				if ("<Reply><OK/></Reply>".equals(sLine)) {
					return;
				}
				backupSetEvent.fireLogErrorEvent(res.getMessage("BS_LOG_SERVER_ERROR", sLine));
			} finally {
				reader.close();
			}
		} catch (Exception ex) {
			// Exceptions while reading are logged, not thrown, and the stream is closed in any
			// case.
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
		} finally {
			is.close();
		}
	}

	/**
	 * Decides how a changed file is uploaded, whether through a temp file and whether as a delta,
	 * then queues the update task on a clone of the given record. Same-job updates follow the kind
	 * of the record already written; others are decided from size, delta count and the delta and
	 * merge settings.
	 */
	public void uploadFile(BackupFile3 currentInfo, boolean isSameJobTime) throws FileSetException, FileTaskException {
		String backupType = this.backupSet.getBackupType();
		boolean useTempFile = false;
		boolean isDeltaBlock = profile.getBackupSetList().isDeltaBlockEnabled();
		boolean isNewDelta = this.backupSet.isDeltaEnabled();
		boolean doDelta;
		if (isSameJobTime) {
			// follow the previous job's properties
			if (currentInfo.isFullBackupFile()) {
				if (isNewDelta && isDeltaBlock) {
					useTempFile = true;
				}
				doDelta = false;
			} else {
				useTempFile = true;
				doDelta = true;
				// Example: a record that is an incremental delta keeps type I, and any other
				// non-full record is sent as type D.
				backupType = (currentInfo.isIncDeltaFile()) ? "I" : "D";
			}
		} else {
			boolean isDeltaMerge = profile.getBackupSetList().isDeltaMergeEnabled();
			long minCompressSize = this.backupSet.getMinDeltaFileSize();
			boolean isAllowedDeltaMerge = backupSet.isDeltaMergeAllowed();
			long actualSize = currentInfo.getFileSize();
			// A delta count of -1 on the record means no delta can be built from it.
			boolean canDelta = currentInfo.getNumOfDeltaMade() > -1;
			// Example: a minimum of 1048576 and a size of 2000000 is sizeable; a size of 0 never
			// is, even with a minimum of 0.
			boolean isSizeable = actualSize >= minCompressSize && actualSize > 0;
			// max delta count reached without delta merge
			boolean hasMaxDelta = !(isAllowedDeltaMerge && isDeltaMerge || currentInfo.getNumOfDeltaMade() < backupSet.getMaxDeltaCount()
					|| backupSet.getMaxDeltaCount() == -1);
			// Example for hasMaxDelta: with merge not both allowed and enabled, a maximum of 10
			// and 10 deltas made, it is true; with 3 made, or a maximum of -1, it is false; with
			// merge allowed and enabled it is always false.
			useTempFile = isNewDelta && isSizeable;
			// A delta needs the temp file, an unreached limit and a record that allows deltas; a
			// sizeable file with 3 of 10 deltas gives doDelta true.
			doDelta = useTempFile && !hasMaxDelta && canDelta;
			// Without block deltas in the profile, both delta and temp file are dropped and the
			// full file is sent, with a message in both logs.
			if (doDelta && !isDeltaBlock) {
				doDelta = false;
				useTempFile = false;
				String message = res.getMessage("BS_DELTA_BLOCK_NOT_ENABLED");
				backupSetEvent.fireLogInfoEvent(message);
				backupSetEvent.fireLogServerInfoEvent(message);
			} else if (isNewDelta && isSizeable && hasMaxDelta) {
				Object[] args = { currentInfo.getFullPath(), Integer.toString(backupSet.getMaxDeltaCount()) };
				String message = res.getMessage("BS_DELTA_BLOCK_EXCEEDED_MAX_DELTA", args);
				backupSetEvent.fireLogInfoEvent(message);
				backupSetEvent.fireLogServerInfoEvent(message);
			} else if (isNewDelta && isSizeable && !canDelta) {
				Object[] args = { currentInfo.getFullPath() };
				String message = res.getMessage("BS_DELTA_BLOCK_NO_CHECKSUM", args);
				backupSetEvent.fireLogInfoEvent(message);
				backupSetEvent.fireLogServerInfoEvent(message);
			}
		}

		// A clone is changed so the caller's record keeps its own change type and temp path.
		BackupFile3 updateFile = (BackupFile3) currentInfo.clone();
		updateFile.setChangeType(FileChangeType.UPDATE_FILE);
		if (useTempFile) {
			updateFile.setTempFilePath(backupSet.getTempFile(updateFile.getName(), false).getAbsolutePath());
		}
		if (doDelta) {
			// Delta generation is requested only when the backup type is not F.
			if (!"F".equals(backupType)) {
				dispatcher.generateDeltaWithRetry(updateFile, backupType, isSameJobTime);
			}
		} else {
			// Non-delta updates are always sent as type F.
			updateFile.setType("F");
		}

		ShadowCopyFileBackup updateTask = new ShadowCopyFileBackup(dispatcher, updateFile, uploadState, "", this);
		taskQueue.submit(updateTask, "[UpdateFileTask]" + updateFile.getFullPath());
	}

	/**
	 * When the remote record has a file-system object type other than -1, any difference in type,
	 * target path or target type counts as a change; otherwise a remote directory with local type
	 * 0 or a remote file with local type 2 is unchanged and anything else is a change.
	 */
	private boolean isTypeChanged(BackupFile currentInfo, BackupFile oldFileInfo) {
		if (oldFileInfo.getFileSystemObjectType() != -1) {
			return currentInfo.getFileSystemObjectType() != oldFileInfo.getFileSystemObjectType()
					|| !currentInfo.getFileSystemObjectTargetPath().equals(oldFileInfo.getFileSystemObjectTargetPath())
					|| currentInfo.getFileSystemObjectTargetType() != oldFileInfo.getFileSystemObjectTargetType();
		}

		if (oldFileInfo.isDir() && currentInfo.getFileSystemObjectType() == 0) {
			return false;
		}

		if (oldFileInfo.isFile() && currentInfo.getFileSystemObjectType() == 2) {
			return false;
		}

		// if reached here, consider changed.
		return true;
	}

	/**
	 * Queues a delete of the old record with the directory delete change type, then sends the path
	 * through doUpload as a type 1 change, so the mode and pending-task checks apply again.
	 */
	public boolean replaceRemoteFile(BackupFile3 currentInfo, BackupFile oldFileInfo) throws FileTaskException {
		// do delete + new, in recursive manner including the children
		BackupFile3 backupFile3 = new BackupFile3(oldFileInfo);
		backupFile3.setChangeType(FileChangeType.DELETE_DIRECTORY);

		DeleteFileTask deleteTask = new DeleteFileTask(dispatcher, backupFile3, uploadState);
		taskQueue.submit(deleteTask, "[DeleteFileTask]" + backupFile3.getFullPath());

		return doUpload(new a(currentInfo.getFullPath(), "", (byte) 1));

	}

	/**
	 * Queues deletes for a remote tree with children before their parent: for a directory, each
	 * child listed from the server at jobDate is handled first, then the directory's own delete
	 * task is submitted.
	 */
	private void deleteTree(BackupFile3 oldbackupFile3) throws FileTaskException {
		if (oldbackupFile3.isDir()) {

			oldbackupFile3.setChangeType(FileChangeType.DELETE_DIRECTORY);

			// A failed listing is printed and the directory itself is still deleted.
			try {
				for (Object child : listChildren(oldbackupFile3)) {
					this.deleteTree(new BackupFile3((RestoreFile) child));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (oldbackupFile3.isFile()) {
			oldbackupFile3.setChangeType(FileChangeType.DELETE_FILE);
		}

		// Records that are neither directory nor file keep their existing change type.
		DeleteFileTask deletetask = new DeleteFileTask(dispatcher, oldbackupFile3, uploadState);
		taskQueue.submit(deletetask, "[DeleteFileTask]" + oldbackupFile3.getFullPath());
	}

	/**
	 * Fetches all children of a remote directory at jobDate and sets a RestoreFile built from that
	 * directory as each child's parent.
	 */
	@SuppressWarnings("unchecked")
	private List listChildren(BackupFile remoteFile) throws ConnectionException, ResourceException, IOException {
		CdpListBackupFileRpc rpc = new CdpListBackupFileRpc(profile);
		List children = new ArrayList();
		rpc.fetchBackupFiles(profile, children, remoteFile.getFullPath(), null, backupSet.getId(), this.jobDate, 0, -1, "ALL", null, "ALL");

		// now attach this file as parent object for the children
		RestoreFile backupParentDir = new RestoreFile(remoteFile);
		for (Object child : children) {
			((RestoreFile) child).setParentRestoreFile(backupParentDir);
		}

		return children;
	}

	/**
	 * Normally plain string equality. When debugPermission is on and both strings contain SD=, a
	 * local string with nothing after SD= counts as equal and other cases still use equality; for
	 * example a local value ending in SD= matches any remote value that contains SD=.
	 */
	private boolean isPermissionEqual(BackupFile fiLocalChild, BackupFile fiRemoteChild) {
		if (!debugPermission) {
			com.ixdaria.obc.core.BackupLogger.trace("BackupSetChangeFile", "isEqualPermission", " fiRemoteChild.getFilePermission(): " + fiRemoteChild.getFilePermission()
					+ " fiLocalChild.getFilePermission(): " + fiLocalChild.getFilePermission());
			return fiRemoteChild.getFilePermission().equals(fiLocalChild.getFilePermission());
		} else {
			String localPremission = fiLocalChild.getFilePermission();
			String remotePermission = fiRemoteChild.getFilePermission();

			com.ixdaria.obc.core.BackupLogger.trace("BackupSetChangeFile", "isEqualPermission", localPremission + " and " + remotePermission);

			int localAttrIndex = localPremission.indexOf("ATTR=") + "ATTR=".length();
			int localSdIndex = localPremission.indexOf("SD=");

			if (localAttrIndex >= 0 && localSdIndex >= 0) {
				String localSecDescr = localPremission.substring(localSdIndex + "SD=".length());
				int remoteAttrIndex = remotePermission.indexOf("ATTR=") + "ATTR=".length();
				int remoteSdIndex = remotePermission.indexOf("SD=");
				if (remoteAttrIndex >= 0 && remoteSdIndex >= 0) {
					remotePermission.substring(remoteSdIndex + "SD=".length());
					// an empty local security descriptor counts as equal
					if ("".equals(localSecDescr)) {
						return true;
					}
					return fiRemoteChild.getFilePermission().equals(fiLocalChild.getFilePermission());
				} else {
					return fiRemoteChild.getFilePermission().equals(fiLocalChild.getFilePermission());
				}
			} else {
				return fiRemoteChild.getFilePermission().equals(fiLocalChild.getFilePermission());
			}
		}
	}

	/**
	 * True when path equals dir or starts with dir plus a separator. Example with / as separator:
	 * /data/a and /data match /data, but /database does not.
	 */
	private static boolean isSameOrUnder(String path, String dir) {
		return path.equals(dir) || path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
	}

	/**
	 * Synchronized scan of the pool's current tasks for one whose full path equals the change's
	 * path or its display name.
	 */
	private synchronized boolean hasPendingTask(a rowvalue) {
		for (Object currentTask : this.taskQueue.getTasks()) {
			BackupRequestTask requestTask = (BackupRequestTask) currentTask;

			// the path is already handled by a queued task
			if (requestTask.getFullPath2().equals(rowvalue.getPath())) {
				return true;
			}

			if (requestTask.getFullPath2().equals(rowvalue.getDisplayName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plain directories never count as changed; files and file-system objects change when the last
	 * modified value or the actual original size differs, so the same time with size 20 against 21
	 * is a change.
	 */
	private boolean isFileChanged(BackupFile currentInfo, BackupFile oldFileInfo) {
		if (currentInfo.isDir() && !currentInfo.isFileSystemObject()) {
			return false;
		}

		long nOldFileLastUpdatedTime = Long.parseLong(currentInfo.getLastModified());
		if (Long.parseLong(oldFileInfo.getLastModified()) != nOldFileLastUpdatedTime
				|| !oldFileInfo.getActualOrgFileSize().equals(currentInfo.getActualOrgFileSize())) {

			return true;
		}

		return false;
	}

	// accessors for the helper classes in this package

	static boolean isStopped(CdpUploadJob job) {
		return job.stopped;
	}

	static long roundTimeToSlot(CdpUploadJob job, int nTimeInterval, Calendar calendar) {
		return job.roundTimeToSlot(nTimeInterval, calendar);
	}

	static long getJobTime(CdpUploadJob job) {
		return job.jobTime;
	}

	/**
	 * Lets a helper roll the daily logger; returns whether a new logger was started.
	 */
	static boolean rollLogIfNewDay(CdpUploadJob job, long time) {
		return job.rollLogIfNewDay(time);
	}

	/**
	 * Changes the value server backup-job times are compared with; jobDate, prevJobTime and
	 * jobPath are set separately and have to be kept consistent with it, as the constructor
	 * derives them together.
	 */
	static long setJobTime(CdpUploadJob job, long jobTime) {
		job.jobTime = jobTime;
		return jobTime;
	}

	static String setPrevJobTime(CdpUploadJob job, String prevJobTime) {
		job.prevJobTime = prevJobTime;
		return prevJobTime;
	}

	static String setJobDate(CdpUploadJob job, String jobDate) {
		job.jobDate = jobDate;
		return jobDate;
	}

	/**
	 * A new jobPath releases all changes marked with the old one, since doUpload only holds back
	 * those carrying the current value.
	 */
	static String setJobPath(CdpUploadJob job, String jobPath) {
		job.jobPath = jobPath;
		return jobPath;
	}

	static String getBackupSetPath(CdpUploadJob job) {
		return job.backupSetPath;
	}

	static CDPBackupSet getDispatcher(CdpUploadJob job) {
		return job.dispatcher;
	}

	static void checkServerReply(CdpUploadJob job) {
		job.checkServerReply();
	}

	static String getJobDate(CdpUploadJob job) {
		return job.jobDate;
	}

	static BackupSetEvent getBackupSetEvent(CdpUploadJob job) {
		return job.backupSetEvent;
	}

	static SleepTimer getHelperLock(CdpUploadJob job) {
		return job.helperLock;
	}

	static BackupJobLogger getBackupSetSession(CdpUploadJob job) {
		return job.backupSetSession;
	}

	/**
	 * Setting false lets directory walks run again after a stop.
	 */
	static boolean setStopped(CdpUploadJob job, boolean stopped) {
		job.stopped = stopped;
		return stopped;
	}

	/**
	 * Once set, doUploadFile answers false at its end until the next upload has started a fresh
	 * dispatcher thread and cleared it.
	 */
	static boolean setRestartDispatcher(CdpUploadJob job, boolean restartDispatcher) {
		job.restartDispatcher = restartDispatcher;
		return restartDispatcher;
	}

	static ObcRes getRes(CdpUploadJob job) {
		return job.res;
	}

	/**
	 * Sets the state that doUpload and isModeNormal read, without firing any event.
	 */
	static int setStopReason(CdpUploadJob job, int stopReason) {
		job.stopReason = stopReason;
		return stopReason;
	}

}
