/*
 * System state backup job that picks one of two paths at construction. On a supported Windows OS
 * it builds a FileSecondaryTask and forwards most lifecycle steps to it: IPC threads, pre-backup,
 * precheck, shadow copy, upload, status, running checks, final report and finish. Otherwise it
 * keeps a SystemStateBackup2 that spools to a folder under the backup dir, and it uses the
 * inherited steps. After a successful constructor exactly one of fileTask and systemStateTask is
 * non-null, and every forwarding method tests fileTask.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.SystemStateExpt;
import com.ixdaria.afc.microsoft.SystemStateExpt.SystemStateNotAvailable;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class SystemStateBackup extends SecondaryTask {
	/** Name of the spooled system state file (the set's one source item). */
	public static String stateFileName = SystemStateBackup2.defaultFileName;

	/**
	 * Non-null only on a supported OS; each method that checks it hands its step to this delegate.
	 */
	private FileSecondaryTask fileTask = null;
	private SystemStateBackup2 systemStateTask = null;

	public SystemStateBackup(AppConfig appconfig, BackupSet backupprofile, String s, String s1, BackupSetEvent backupsetevent,
			String s2) throws SystemStateExpt.SystemStateNotAvailable, IOException {
		super(appconfig, backupprofile, s, s1, backupsetevent, s2);
		if (MsWindowsSystemBackup.isOsSupported()) {
			try {
				absolutePath = backupprofile.getBackupDir();
				fileTask = new FileSecondaryTask(appconfig, backupprofile, s, s1, backupsetevent, s2);
				// These copy the references as they stand now. uploadFileList reassigns both before
				// the transfer, since they may change after construction.
				fileTask.localBackup = localBackup;
				fileTask.remoteBackup = remoteBackup;
			} catch (Exception exception) {
				// Any failure while building the delegate surfaces as an IOException that keeps
				// only the original message.
				throw new IOException(exception.getMessage());
			}
		} else {
			// On other systems the spool folder is named after the set, inside its backup dir.
			File file = new File(backupprofile.getBackupDir(), backupprofile.getName());
			systemStateTask = new SystemStateBackup2(appconfig, file.getAbsolutePath(), rollForwardTime);
		}
	}

	protected void createIpcThreads2() {
		// The inherited IPC threads are always created; the delegate's are created in addition
		// when it exists.
		super.createIpcThreads2();
		if (fileTask != null)
			fileTask.createIpcThreads2();
	}

	/**
	 * Neither branch calls the inherited step. Without the delegate, the spool path is cleared
	 * with cleanPath(0L) before the run.
	 */
	protected void beforeBackup() {
		if (fileTask != null)
			fileTask.beforeBackup();
		else if (systemStateTask != null)
			systemStateTask.cleanPath(0L);
	}

	protected void createRequestGenerator() {
		requestGenerator = new SystemStateRpcClasses(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType);
	}

	protected void createLocalChangeFile(ChangeFileInputBackupSet changefileinputbackupset) {
		localChangeFile = new ShadowProtectConditionalFile(changefileinputbackupset, context, backupSet, jobName, backupSetEvent, backupType, 
				!seedLoad);
	}

	protected void createRemoteBackup(boolean flag) {
		// The cast needs requestGenerator to be the SystemStateRpcClasses from
		// createRequestGenerator.
		remoteBackup = new FileBackupTask4(context, backupSet, remoteTree, backupSetEvent, (SystemStateRpcClasses) requestGenerator);
	}

	protected void endBackup() {
		ServerInfo serverinfo = context.getServerInfo();
		String s = serverinfo.getHost();
		String s1 = serverinfo.getPort();
		String s2 = backupSet.getName();
		try {
			EndBackup.SystemState endbackup = new EndBackup.SystemState(s, s1, s2, jobName, backupStatus.getStatusCode(),
					stopSuccessKey, context);
			endbackup.log(backupSetEvent);
			backupSet.setLastBackupTime(System.currentTimeMillis());
			saveBackupInfo(context);
		} catch (Exception exception) {
			backupSetEvent.fireLogErrorEvent(exception.getMessage());
		}
		// The local end event fires even when reporting to the server failed.
		backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
	}

	protected void createLocalBackup(boolean flag) {
		localBackup = new FileBackupTaskWithFlags(context, backupSet, localTree, backupSetEvent, flag, snapshotEnabled, localChangeFile);
	}

	protected void prepareShadowCopy() throws MSExchangeExpt, InterruptedIOException {
		if (fileTask != null)
			fileTask.prepareShadowCopy();
		else
			super.prepareShadowCopy();
	}

	protected void uploadFileList(UploadEnvironment uploadenvironment, ArrayList arraylist, BackupSetChangeFile backupsetchangefile)
			throws IOException {
		if (fileTask != null) {
			// The delegate uploads against the current remote backup, not the one it was
			// built with.
			fileTask.remoteBackup = remoteBackup;
			fileTask.localBackup = localBackup;
			fileTask.uploadFileList(uploadenvironment, arraylist, backupsetchangefile);
		} else {
			super.uploadFileList(uploadenvironment, arraylist, backupsetchangefile);
		}
	}

	/**
	 * With the delegate, status queries and running-job checks read the delegate's state rather
	 * than this object's.
	 */
	protected String getIpcRunningStatus() {
		if (fileTask != null)
			return fileTask.getIpcRunningStatus();
		else
			return super.getIpcRunningStatus();
	}

	protected boolean hasRunningBackup(BackupSkipResult backupsethelper) {
		if (fileTask != null)
			return fileTask.hasRunningBackup(backupsethelper);
		else
			return super.hasRunningBackup(backupsethelper);
	}

	protected void skipIfRunning(String s) {
		if (fileTask != null)
			fileTask.skipIfRunning(s);
		else
			super.skipIfRunning(s);
	}

	protected void reportFinalStatus() {
		if (fileTask != null)
			fileTask.reportFinalStatus();
		else
			super.reportFinalStatus();
	}

	protected UploadEnvironment createBackupTask() throws IOException, SQLException {
		if (fileTask != null)
			return fileTask.createBackupTask();
		else
			return super.createBackupTask();
	}

	/**
	 * A disabled context fails the job with the localized not-supported message. rethrow lets the
	 * checked Exception out undeclared.
	 */
	protected void prepareExecute() {
		try {
			if (!isModuleEnabled()) {
				String s = obcRes.getMessage("BS_SYSSTATE_NOT_SUPPORTED");
				throw new Exception(s);
			}
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	protected boolean isModuleEnabled() {
		return context.isEnabled();
	}

	/**
	 * Without the delegate no precheck is done at all, and the inherited precheck is never called.
	 */
	protected void precheck() throws BackupJobException {
		if (fileTask != null)
			fileTask.precheck();
	}

	/**
	 * Only one finish step runs: the delegate's when present, otherwise the inherited one.
	 */
	protected void afterFinish() {
		if (fileTask != null)
			fileTask.afterFinish();
		else
			super.afterFinish();
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
