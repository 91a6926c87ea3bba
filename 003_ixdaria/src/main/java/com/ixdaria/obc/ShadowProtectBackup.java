/*
 * Backup job for a ShadowProtect image set, built on the shared secondary-task flow. It supplies
 * its own request generator, change file, remote and local backup objects, and end-of-backup
 * report. The destination directory is chosen once at construction from the volume helper. In
 * prepareShadowCopy the image is spooled into that destination, the local backup is then created,
 * and upload is announced unless the spool left a failure marker.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;
import java.io.IOException;

public class ShadowProtectBackup extends SecondaryTask {
	/**
	 * Supplies the base and bare-metal directories, built from the backup dir, the roll-forward
	 * time and the set.
	 */
	private ShadowProtectVolume volume;

	public ShadowProtectBackup(AppConfig appconfig, BackupSet backupprofile, String s, String s1,
			BackupSetEvent backupsetevent, String s2) throws TimeoutException, IOException {
		super(appconfig, backupprofile, s, s1, backupsetevent, s2);
		// The volume must exist before initDestination runs, because getDestinationDir reads it.
		volume = new ShadowProtectVolume(backupprofile.getBackupDir(), rollForwardTime, backupprofile);
		initDestination();
	}

	/**
	 * Reports the job end to the server with the status code and stop key, then records the backup
	 * time and saves backup info. Any exception there is only logged as an error, and the local
	 * end event fires in every case.
	 */
	protected void endBackup() {
		ServerInfo serverinfo = context.getServerInfo();
		String s = serverinfo.getHost();
		String s1 = serverinfo.getPort();
		String s2 = backupSet.getName();
		try {
			EndBackup.ShadowProtect endbackup = new EndBackup.ShadowProtect(s, s1, s2, jobName, backupStatus.getStatusCode(),
					stopSuccessKey, context);
			endbackup.log(backupSetEvent);
			backupSet.setLastBackupTime(System.currentTimeMillis());
			saveBackupInfo(context);
		} catch (Exception exception) {
			backupSetEvent.fireLogErrorEvent(exception.getMessage());
		}
		backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
	}

	protected void createRequestGenerator() {
		requestGenerator = new ShadowProtectRpcClasses(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType);
	}

	protected void createLocalChangeFile(ChangeFileInputBackupSet changefileinputbackupset) {
		localChangeFile = new FileBlockBackup(changefileinputbackupset, context, backupSet, jobName, backupSetEvent, backupType, 
				!seedLoad);
	}

	protected void createRemoteBackup(boolean flag) {
		// The cast needs requestGenerator to be the ShadowProtectRpcClasses made by
		// createRequestGenerator, so that must run first.
		remoteBackup = new ShadowProtectFile(context, backupSet, remoteTree, backupSetEvent, (ShadowProtectRpcClasses) requestGenerator);
	}

	protected void createLocalBackup(boolean flag) {
		localBackup = new ShadowProtectFileTask(context, backupSet, localTree, backupSetEvent, flag, snapshotEnabled, localChangeFile);
	}

	protected void precheck() throws BackupJobException {
		startBackup();
	}

	/**
	 * A disabled module aborts the job with an exception whose message is that resource key.
	 * rethrow lets the checked Exception leave a method that declares none.
	 */
	protected void prepareExecute() {
		try {
			if (!isModuleEnabled())
				throw new Exception("BS_SHADOW_PROTECT_MODULE_NOT_ENABLED");
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	protected boolean isModuleEnabled() {
		// Both the context and the ShadowProtect option must be on.
		return context.isEnabled() && context.getOptions().isShadowProtectEnabled();
	}

	protected UploadEnvironment createBackupTask() throws IOException {
		return new ShadowProtectBackup2(obcRes, backupSet, backupSetEvent, rollForwardTime, isModuleEnabled(), localDestination2);
	}

	protected void initDestination() {
		localDestination2 = getDestinationDir();
	}

	/**
	 * If the bare-metal directory for the set exists, it is used, unless the label is DATABASE.
	 * For DATABASE, the parent of that directory is deleted with its contents and the base-dir
	 * path is used instead. If it does not exist, the base-dir path is used. Example: base dir B
	 * and set S give B + separator + S, while the bare-metal path appends S with no separator.
	 */
	public File getDestinationDir() {
		StringBuffer stringbuffer = (new StringBuffer()).append(volume.getBaremetalDir()).append(backupSet.getName());
		File file = new File(stringbuffer.toString());
		if (com.ixdaria.afc.util.FileUtil.exists(file))
			if (!"DATABASE".equals(backupLabel)) {
				return file;
			} else {
				com.ixdaria.afc.util.FileUtil.deleteAll(file.getParentFile());
				StringBuffer stringbuffer1 = (new StringBuffer()).append(volume.getBaseDir()).append(File.separator).append(backupSet
						.getName());
				return new File(stringbuffer1.toString());
			}
		String s = (new StringBuffer()).append(volume.getBaseDir()).append(File.separator).append(backupSet.getName()).toString();
		return new File(s);
	}

	protected void prepareShadowCopy() {
		boolean flag = backupSet.isShadowCopyEnabled();
		createRemoteBackup(flag);
		try {
			String s = obcRes.getMessage("BS_SHADOW_PROTECT_BACKUP_START_SPOOL");
			FileStatusEvent filestatusevent = new FileStatusEvent();
			filestatusevent.message = s;
			filestatusevent.path = "";
			filestatusevent.count = -1;
			backupSetEvent.fireLogBackupEvent(filestatusevent);
			backupSetEvent.fireLogInfoEvent(s);
			backupSetEvent.fireLogServerInfoEvent(s);
			(new SpoolShadowProtectLogic(context, backupSet.getName(), jobName, backupLabel, backupSetEvent, volume, localDestination2
					.getAbsolutePath())).run();
			File file = new File(backupSet.getBackupDir(), jobName);
			File file1 = new File(file, "SpoolFailed");
			if (file1.exists()) {
				file1.delete();
				stopSuccessKey = "BS_STOP_SUCCESS_WITH_ERROR";
				return;
			} 
		} finally {
			createLocalBackup(backupSet.isLocalCopyEnabled());
		}
		// Reached only when the spool finished without leaving the failure marker.
		String s2 = obcRes.getMessage("BS_SHADOW_PROTECT_BACKUP_START_UPLOAD");
		FileStatusEvent filestatusevent2 = new FileStatusEvent();
		filestatusevent2.message = s2;
		filestatusevent2.path = "";
		filestatusevent2.count = -1;
		backupSetEvent.fireLogBackupEvent(filestatusevent2);
		backupSetEvent.fireLogInfoEvent(s2);
		backupSetEvent.fireLogServerInfoEvent(s2);
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
