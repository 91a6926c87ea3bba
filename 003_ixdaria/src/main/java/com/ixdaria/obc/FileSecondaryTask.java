/*
 * Runs a Windows system or System State backup by first spooling a backup image into temporary
 * files and then uploading them through the SecondaryTask hooks. prepareShadowCopy creates the
 * remote backup, starts the spool IPC thread and runs SpoolMSSvr08Logic over tempFiles. Whatever
 * the outcome, it then creates the local backup and stops that thread. A SpoolFailed file in the
 * status directory marks a failed spool and becomes an InterruptedIOException. The spool thread is
 * built in createIpcThreads2, which therefore has to run before prepareShadowCopy, and
 * hasRunningBackup also counts it as a running backup.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Secondary task for Windows system backup sets. The backup image is spooled
 * to temporary files before they are uploaded.
 */
public class FileSecondaryTask
extends SecondaryTask {

	/**
	 * Null until createIpcThreads2 runs; started and stopped only inside prepareShadowCopy.
	 */
	private MsSvr08IpcThread spoolManager;
	/**
	 * Holds the spooled image files; the constructors leave it non-null.
	 */
	private MsWindowsSystemBackup tempFiles = null;
	
	public FileSecondaryTask(AppConfig appConfig, BackupSet backupSet, 
							 String backupType, String backupLabel, 
							 BackupSetEvent event, String backupName) 
			throws InventoryException, IOException {
		// Passing null makes the other constructor build its own MsWindowsSystemBackup.
		this(appConfig, null, backupSet, backupType, backupLabel, event, 
			 backupName);
	}
	
	public FileSecondaryTask(AppConfig appConfig, MsWindowsSystemBackup tempFiles, 
							 BackupSet backupSet, String backupType, 
							 String backupLabel, BackupSetEvent event, 
							 String backupName) 
			throws InventoryException, IOException {
		super(appConfig, backupSet, backupType, backupLabel, event, 
		backupName);
		backupStatus = new BackupOptions2();
		// absolutePath is the backup directory itself, not a subdirectory, and a default tempFiles
		// is created on it.
		this.absolutePath = backupSet.getBackupDir();
		this.tempFiles = (tempFiles != null) ? tempFiles : 
			new MsWindowsSystemBackup(appConfig, absolutePath, backupSet);
	}
	
	protected void createIpcThreads2() {
		super.createIpcThreads2();
		
		String threadName = MsSvr08IpcThread.buildThreadName(
			backupSet.getBackupSetName(), backupSet.getBackupJobName());
		spoolManager = new MsSvr08IpcThread(context, threadName, backupSetEvent);
	}

	/**
	 * Called before the backup starts.
	 */
	protected void beforeBackup() {
		if (tempFiles != null) {
			tempFiles.isBackupDestEmpty(backupSet, backupSetEvent);
		}
	}
	
	protected void afterFinish() {
		String msg, rsp;
		FileStatusEvent fse;
		// Runs only when the set asks for temp files to be deleted; the log lines are written
		// before isBackupDestEmpty is called.
		if ((backupSet.isDeleteTempFiles()) && (tempFiles != null)) {
			// After backup has finished, delete the temp files
			msg = "BS_DELETE_TEMP_FILE";
			rsp = obcRes.getMessage(msg);
			fse = new FileStatusEvent();
			fse.message = rsp;
			fse.path = absolutePath;
			fse.progress = -1;
			backupSetEvent.fireLogBackupEvent(fse);
			msg = obcRes.getMessage(
				"BS_GENERAL_MSG", rsp, backupSet.getBackupDir());
			backupSetEvent.fireLogLocalInfoEvent(msg);
			backupSetEvent.fireLogInfoEvent(msg);
			backupSetEvent.fireLogServerInfoEvent(msg);
			tempFiles.isBackupDestEmpty(backupSet, backupSetEvent);
		}
	}
	
	protected void createRequestGenerator() {
		requestGenerator = new MsSvr08FileRpcClasses(backupSetEvent, 
			backupSet, jobName, slotLimiter, context, backupType);
	}
	
	protected void createLocalChangeFile(ChangeFileInputBackupSet changeFileInput) {
		localChangeFile = new FileBackupWithLimit(changeFileInput, context, 
			backupSet, jobName, backupSetEvent, backupType, !seedLoad);
	}
	
	/**
	 * Instantiates the remote backup session of the concrete class.
	 */
	protected void createRemoteBackup(boolean isShadowCopy) {
		// The cast requires createRequestGenerator to have produced an MsSvr08FileRpcClasses.
		remoteBackup = new FileBackupTask2(context, 
			backupSet, remoteTree, backupSetEvent, 
			(MsSvr08FileRpcClasses) requestGenerator);
	}
	
	/** 
	 * Logs the end of backup with the server and updates the backup set's
	 * last run time.
	 */
	protected void endBackup() {
		// Logging and saving the last run time share one try block, so a logging failure skips the
		// save; the local end event fires in every case.
		ServerInfo si = context.getServerInfo();
		String server = si.getHost();
		String port = si.getPort();
		String bsid = backupSet.getBackupSetId();
		EndBackup eb;
		try {
			eb = new EndBackup.MSBareMetal(server, port, 
				bsid, jobName, backupStatus.getStatus(), stopSuccessKey, context);
			eb.log(backupSetEvent);
			
			backupSet.setLastRunTime(System.currentTimeMillis());
			// Save backupSet here
			saveBackupInfo(context);
		} catch (Exception ex) {
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
		}
		
		backupSetEvent.fireLogEndLocalEvent(this.stopSuccessKey);
	}

	protected void prepareShadowCopy() throws InterruptedIOException {
		createRemoteBackup(backupSet.isShadowCopyEnabled());
 
		String msg, rsp;
		FileStatusEvent fse;
		
		msg = "BS_MSWIN_SYSTEM_BACKUP_START_SPOOL";
		rsp = obcRes.getMessage(msg);
		fse = new FileStatusEvent();
		fse.message = rsp;
		fse.path = "";
		fse.progress = -1;
		backupSetEvent.fireLogBackupEvent(fse);
		backupSetEvent.fireLogLocalInfoEvent(rsp);
		backupSetEvent.fireLogInfoEvent(rsp);
		backupSetEvent.fireLogServerInfoEvent(rsp);
 
		// The spool IPC thread must be running while SpoolMSSvr08Logic runs, and it is stopped in
		// the finally block.
		spoolManager.start();
		try {
			SpoolMSSvr08Logic spool = new SpoolMSSvr08Logic(
				tempFiles, context, backupSet.getBackupSetId(), 
				jobName, backupLabel, backupSetEvent);
			spool.run();
			File fail = new File(statusDir, "SpoolFailed");
			// The spool reports failure only through this marker file, which is deleted before the
			// exception is thrown.
			if (fail.exists()) {
				fail.delete();
				// Tell the end-user why spooling has failed.
				if ("Microsoft Windows System Backup".equals(backupSet.getBackupSetName())) {
					rsp = obcRes.getMessage(
						"BS_MSWIN_SYSTEM_GENERATE_BACKUPIMAGE_FAILED");
				} else if ("System State".equals(backupSet.getBackupSetName())) {
					rsp = obcRes.getMessage(
						"BS_SYSSTATE_GENERATE_BACKUPIMAGE_FAILED");
				}
				throw new InterruptedIOException(rsp);
			}
		} finally {
			// Creates the local backup and stops the spool thread even when spooling throws.
			createLocalBackup(backupSet.isShadowCopyEnabled());
			spoolManager.stopRunning2();
		}
	}
	
	protected void createLocalBackup(boolean isShadowCopy) {
		localBackup = new FileBackupWithOptions(context, 
			backupSet, localTree, backupSetEvent, 
			isShadowCopy, localCopyEnabled, localChangeFile);
	}

	protected String getIpcRunningStatus() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(backupSet.getBackupSetName()).append("]");
		sb.append("[").append(backupSet.getBackupJobName()).append("]");
		return sb.toString();
	}
	
	/**
	 * Called before either unlock or backup initialization methods are run. 
	 */
	@SneakyThrows
	protected void prepareExecute() {
		if (!isModuleEnabled()) {
			throw new Exception(
				obcRes.getMessage("BS_MSWIN_SYSTEM_MODULE_NOT_ENABLED"));
		}
	}
	
	protected boolean isModuleEnabled() {
		// A set named exactly "Microsoft Windows System Backup" also needs the system option
		// enabled; any other name, such as "System State", needs only isObm.
		return ((context.isObm()) 
			&& ((!"Microsoft Windows System Backup".equals(backupSet.getBackupSetName()) 
			|| (context.getBackupConfig().isSystemEnabled()) )) );
	}
	
	protected boolean hasRunningBackup(BackupSkipResult skipResult) {
		boolean hasBackup = super.hasRunningBackup(skipResult);
		// With no spool thread yet, only the base check counts.
		boolean hasSpoolManager = (spoolManager == null) ? false : 
			isThreadRunning(spoolManager, skipResult);
		return hasBackup || hasSpoolManager;
	}
	
	/**
	 * Prepares the inventory task.
	 * @throws IOException
	 */
	protected UploadEnvironment createBackupTask() 
			throws IOException {
		return 
			new WindowsNodeBackup(obcRes, backupSet, backupSetEvent, 
				rollForwardTime, isModuleEnabled(), tempFiles);
	}
	protected void precheck() throws BackupJobException {
		// Unlike the Exchange task, this always starts the backup during precheck.
		startBackup();
	}

}
