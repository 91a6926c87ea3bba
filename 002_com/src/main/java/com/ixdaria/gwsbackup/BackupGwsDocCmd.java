package com.ixdaria.gwsbackup;

import com.ixdaria.afc.cloud.google.workspace.drive.DriveCopyOptions;
import com.ixdaria.afc.cloud.google.workspace.drive.OperationMode;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.AccountAware;
import com.ixdaria.afc.util.AccountObject;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obx.core.backup.googleworkspace.DriveBackupMgr;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Workspace backup command for Drive documents.
 *
 * <p>The Drive backup manager runs in {@link OperationMode#COPY_DOC_ONLY} mode and
 * each user is backed up by a {@link BackupGwsSingleDriveSubCmd}.</p>
 */
public class BackupGwsDocCmd extends BackupGwsCmd implements DriveCopyOptions, AccountAware {

    private final Map<String, Object> settingsCache;

    /**
     * Creates a Google Workspace document backup command.
     *
     * @param cfgMgr configuration manager for the current run
     * @param backupSet backup set configuration
     * @param backupSetEventOwnerID owner identifier of the backup-set event
     * @param backupSetEventContextID context identifier of the backup-set event
     * @param bsEvent backup-set event
     * @param softwareUserID software user identifier
     * @param licSet license settings
     * @param dest backup destination
     * @throws Exception if the base GWS command cannot be initialized
     */
    public BackupGwsDocCmd(com.ixdaria.obx.core.ConfigManager cfgMgr,
                           BackupSet backupSet,
                           String backupSetEventOwnerID,
                           String backupSetEventContextID,
                           BackupSetEvent bsEvent,
                           String softwareUserID,
                           LicenseSettings licSet,
                           AbstractDestination dest) throws Exception {
        super(cfgMgr, backupSet, backupSetEventOwnerID, backupSetEventContextID, bsEvent, softwareUserID, licSet, dest);

        this.settingsCache = new HashMap<>();
    }

    /**
     * Identifies this command as the Google Workspace document handler.
     *
     * @return command type string {@code doc}
     */
    @Override
    protected String getCmdType() {
        return "doc";
    }

    /**
     * Supports only the Drive shortcut type.
     *
     * @param type shortcut type requested by the backup set
     * @return {@code true} only for {@code DRIVE}
     */
    @Override
    protected boolean isShortcutTypeSupported(BackupSet.GwsShortcutSettings.ShortcutType type) {
		return type == BackupSet.GwsShortcutSettings.ShortcutType.DRIVE;
	}

    /**
     * Sets the Drive backup manager to document-copy-only operation.
     */
    @Override
    protected void initBackupMgr() {
        super.initBackupMgr();

        // Runs after the base initialization, so the mode applies to the manager it leaves in
        // backupMgr. Both casts assume a main GWS manager whose "Drive" service is a
        // DriveBackupMgr.
        DriveBackupMgr driveBackupMgr = (DriveBackupMgr) ((com.ixdaria.obx.core.backup.googleworkspace.GwsMainBackupMgr) backupMgr).getServiceBackupMgr("Drive");
        driveBackupMgr.setOperationMode(OperationMode.COPY_DOC_ONLY);
    }

    /**
     * Creates a single-drive document sub-command for one user.
     *
     * @param subBackupSet user-scoped backup set
     * @param subBsEvent backup-set event of the sub-command
     * @param userKey user key assigned to this document sub-command
     * @param subBackupMgr GWS backup manager for the user
     * @return Drive document sub-command
     * @throws Exception if {@code subBackupMgr} is not a single-drive backup manager
     */
    @Override
    protected BackupGwsSubCmd newSubCmd(BackupSet subBackupSet, BackupSetEvent subBsEvent, String userKey, com.ixdaria.obx.core.backup.googleworkspace.GwsBackupMgr subBackupMgr) throws Exception {
        // The type is checked before the cast, so a wrong manager fails with this message instead
        // of a ClassCastException.
        if (!(subBackupMgr instanceof com.ixdaria.obx.core.backup.googleworkspace.SingleDriveBackupMgr)) {
            throw new Exception("[BackupGwsDocCmd] subBackupMgr must be an instance of DriveBackupMgr.SingleDrive");
        }
        // The sub-command gets this command as its parent, along with the parent's configuration,
        // destination and license settings.
        return new BackupGwsSingleDriveSubCmd(configManager, subBackupSet, eventOwnerId, eventContextId, subBsEvent, softwareUserId, licenseSettings, destination, userKey, this, (com.ixdaria.obx.core.backup.googleworkspace.SingleDriveBackupMgr) subBackupMgr);
    }

    /**
     * Sets the temp-file size limit to 1 GiB before the shared worker initialization.
     */
    @Override
    protected void initWorker() {
        // Set before super.initWorker() so the limit is already in place while the worker is set
        // up. 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an int.
        tempFileSettings.setMaxSize(1024 * 1024 * 1024); // 1G

        super.initWorker();
    }

    /**
     * Compares this command with another object by destination ID.
     *
     * @param cmd object being compared
     * @return {@code false} if {@code cmd} is not a {@link BackupGwsDocCmd}, otherwise
     *         whether both destination IDs are equal
     */
    @Override
    public boolean isSameAccount(AccountObject cmd) {
        if (cmd instanceof BackupGwsDocCmd == false) {
            return false;
        }

        return StringUtil.compareTo(destination.getID(), ((BackupGwsDocCmd) cmd).destination.getID()) == 0;
    }

    /**
     * @return {@code true}
     */
    @Override
    public boolean supportsCopy() {
        return true;
    }

    /**
     * @return empty suffix
     */
    @Override
    public String getSuffix() {
        return "";
    }

}
