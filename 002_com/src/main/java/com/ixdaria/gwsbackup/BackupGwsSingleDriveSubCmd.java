package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Document sub-command for the Drive of one Google Workspace user.
 *
 * <p>Scheduled by {@link BackupGwsDocCmd}; its worker is a
 * {@link com.ixdaria.obx.core.backup.file.DocBackupWorker}.</p>
 */
public class BackupGwsSingleDriveSubCmd extends BackupGwsSubCmd {

	private final String ownerEmail;
	private boolean flag = false;
	
    /**
     * Creates a Drive document sub-command for one user.
     *
     * @param cfgMgr configuration manager
     * @param subBackupSet user-scoped backup set
     * @param subBackupSetEventOwnerID owner identifier of the backup-set event
     * @param subBackupSetEventContextID context identifier of the backup-set event
     * @param subBsEvent backup-set event of this sub-command
     * @param lastSoftwareUserID software user identifier
     * @param licSet license settings
     * @param dest backup destination
     * @param key item key of this sub-command
     * @param seaCmd parent Drive document backup command
     * @param gwsBackupMgr single-drive backup manager of the user
     */
    protected BackupGwsSingleDriveSubCmd(com.ixdaria.obx.core.ConfigManager cfgMgr,
			                             BackupSet subBackupSet,
			                             String subBackupSetEventOwnerID,
			                             String subBackupSetEventContextID,
			                             BackupSetEvent subBsEvent,
			                             String lastSoftwareUserID,
			                             LicenseSettings licSet,
			                             AbstractDestination dest,
			                             String key,
			                             BackupGwsDocCmd seaCmd,
			                             com.ixdaria.obx.core.backup.googleworkspace.SingleDriveBackupMgr gwsBackupMgr) {

		super(cfgMgr, subBackupSet, subBackupSetEventOwnerID, subBackupSetEventContextID, subBsEvent, lastSoftwareUserID, licSet, dest, key, seaCmd, gwsBackupMgr);
		
		// Read once at construction. This requires the manager's Drive client to be a DriveClient,
		// or construction fails with a ClassCastException.
		this.ownerEmail = gwsBackupMgr.getDriveClient().getUserInfo().getEmailAddress();
	}

	
	/**
	 * Left empty. The base run() still calls it in its finally block after every run.
	 */
	@Override
	protected void onFinish() {
		// do nothing
	}
	
	/**
	 * Runs the base execution.
	 *
	 * @throws Throwable if execution fails
	 */
	@Override
	protected void execute() throws Throwable {
		super.execute();
	}
	
	/**
	 * Runs the base preparation.
	 *
	 * @throws com.ixdaria.afc.bfs.BfsException if the base command cannot be prepared
	 * @throws InterruptedException if preparation is interrupted
	 */
	@Override
	protected void prepareRun() throws com.ixdaria.afc.bfs.BfsException, com.ixdaria.cloudbacko.util.license.LicenseException, com.ixdaria.obx.core.backup.file.BackupInitException, com.ixdaria.obx.core.backup.file.BackupStartException, InterruptedException {
		super.prepareRun();
	}

	/**
	 * Creates the document backup worker and sets it to sub-command mode.
	 */
	@Override
	protected void initWorker() {
		// Replaces the GwsBackupWorker the base class would create with a DocBackupWorker, keeping
		// the same arguments and sub-command mode.
		worker = new com.ixdaria.obx.core.backup.file.DocBackupWorker(configManager, eventNotifier, backupSet, eventOwnerId, workingDir, softwareUserId, tempFileSettings, (com.ixdaria.obx.core.backup.file.BackupMgr) backupMgr, backupContext, progressTracker, backupOptions, null, licenseSettings.getWorkerConfig(), this);
		worker.setSubCmdMode(true);
	}

}
