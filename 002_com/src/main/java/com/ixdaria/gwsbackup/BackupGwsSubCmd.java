package com.ixdaria.gwsbackup;

import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadCollector;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadListener;
import com.ixdaria.obx.core.backup.googleworkspace.GwsBackupMgr;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Abstract base class for Google Workspace sub-commands that back up one item of one user.
 *
 * <p>The hot-upload task and the item collector are chosen by the GWS category of the
 * item key.</p>
 *
 * @see BackupGwsSingleDriveSubCmd
 */

public abstract class BackupGwsSubCmd extends com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd implements com.ixdaria.afc.cloud.google.workspace.GwsCmd {

	/**
	 * The Google Workspace category key of the item (for example {@code "Drive"},
	 * {@code "Gmail"} or {@code "Chat"}), derived from the item key at construction.
	 */
	private final String categoryKey;
	
    /**
     * Creates the sub-command with its GWS backup manager.
     *
     * @param cfgMgr                         configuration manager
     * @param backupSet                      user-scoped backup set
     * @param backupSetEventOwnerID          owner identifier of the backup-set event
     * @param backupSetEventContextID        context identifier of the backup-set event
     * @param bsEvent                        backup-set event of this sub-command
     * @param lastSoftwareUserID             software user identifier
     * @param licSet                         license settings
     * @param dest                           backup destination
     * @param itemID                         item key of this sub-command
     * @param seaCmd                         parent GWS command
     * @param gwsBackupMgr                   GWS backup manager of the user
     */
	protected BackupGwsSubCmd(com.ixdaria.obx.core.ConfigManager cfgMgr, BackupSet backupSet, String backupSetEventOwnerID, String backupSetEventContextID, BackupSetEvent bsEvent, String lastSoftwareUserID, LicenseSettings licSet, AbstractDestination dest, String itemID, BackupGwsCmd seaCmd, GwsBackupMgr gwsBackupMgr) {
		super(cfgMgr, backupSet, backupSetEventOwnerID, backupSetEventContextID, bsEvent, lastSoftwareUserID, licSet, dest, itemID, false, seaCmd);

		this.backupMgr = gwsBackupMgr;
		// Computed once from itemID. createHotUploadTask and createItemCollector branch on this
		// value rather than re-reading the key.
		this.categoryKey = GwsKeyUtil.getCategoryKey(itemID);
	}

	/**
	 * Runs the sub-command and calls {@link #onFinish()} afterwards, also on failure.
	 */
	@Override
	public void run() {
		// onFinish runs even when super.run() throws, and the exception still propagates
		// afterwards.
		try {
			super.run();
		} finally {
			onFinish();
		}
	}

	/**
	 * Called after execution completes, regardless of success or failure.
	 *
	 * @see #run()
	 */
	protected abstract void onFinish();
	
	private GwsBackupMgr getGwsBackupMgr() {
	    return (GwsBackupMgr) backupMgr;
	}
	
	/**
	 * @return {@code "BackupGwsSubCmd"}
	 */
	@Override
	protected String getCmdName() {
		return "BackupGwsSubCmd";
	}

	/**
	 * @return always {@code null}
	 */
	@Override
	public com.ixdaria.afc.cloud.CloudHandler getCloudHandler() {
		return null;
	}

	/**
	 * Creates the Google Workspace file backup manager.
	 *
	 * @param restore flag passed to the file backup manager
	 */
	@Override
	protected void createBackupMgr(boolean restore) {
		this.fileBackupMgr = new com.ixdaria.obx.core.backup.googleworkspace.GwsFileBackupMgr(configManager, backupSet, tempDir, eventNotifier, restore, worker, progressTracker);
	}

	/**
	 * Creates a hot-upload task for the GWS category of this sub-command:
	 * <ul>
	 *   <li>{@code Gmail} → {@link GmailHotUploadTask}</li>
	 *   <li>{@code Drive} → {@link DriveHotUploadTask}</li>
	 *   <li>{@code Chat} → {@link ChatHotUploadTask#create}</li>
	 *   <li>otherwise → {@link GwsHotUploadTask}</li>
	 * </ul>
	 *
	 * @param config hot-upload collector
	 * @return task instance
	 * @throws CloudBfsException if task creation fails
	 */
	protected GwsHotUploadTask createHotUploadTask(HotUploadCollector config) throws CloudBfsException {
		boolean versioned = backupSetEvent.isVersioned();
		
		// These category comparisons are case-sensitive. A category that matches no branch gets
		// the plain GwsHotUploadTask.
		if ("Gmail".equals(categoryKey)) {
			return new GmailHotUploadTask(configManager, fileBackupMgr, config, eventNotifier, getItemKey(), versioned);
		} else if ("Drive".equals(categoryKey)) {
			return new DriveHotUploadTask(configManager, fileBackupMgr, config, eventNotifier, getItemKey(), versioned);
		} else if ("Chat".equals(GwsKeyUtil.getCategoryKey(itemKey))) {
			return ChatHotUploadTask.create(configManager, fileBackupMgr, config, eventNotifier, getItemKey(), versioned);
		} else {
			return new GwsHotUploadTask(configManager, fileBackupMgr, config, eventNotifier, getItemKey(), versioned);
		}
	}

	/**
	 * Passes the items to the hot-upload listener unless the command is aborted.
	 *
	 * @param listener   hot-upload listener receiving the items
	 * @param resolvedItemList items to pass on
	 * @throws Exception if processing fails
	 */
	@Override
	protected void processHotUploadItems(HotUploadListener listener, List resolvedItemList) throws Exception {
	    // After an abort, the resolved items are dropped silently. No error is raised and the
	    // listener is not called.
	    if (isAborted()) {
	        return;
	    }

	    // The cast relies on backupMgr holding the GwsBackupMgr set in the constructor.
	    listener.process(backupSet, resolvedItemList, ((GwsBackupMgr) backupMgr).getContext());
	}

	@Override
	protected HotUploadCollector createItemCollector() {
		String[] services = null;
		// Only Chat and Meet restrict hot upload to the listed types. Every other category passes
		// null for the type set.
		if ("Chat".equalsIgnoreCase(categoryKey)) {
			services = new String[] {"CHAT_DRIVE_ATTACHMENT", "CHAT_SHARED_FILE"};
		} else if ("Meet".equals(categoryKey)) {
			services = new String[] {"MEET_CHAT_TRANSCRIPT","MEET_RECORDING","MEET_TRANSCRIPT"};
		}
		HashSet<String> hotUploadTypes = services != null ? new HashSet<>(Arrays.asList(services)) : null;

		// For Drive items of a single-drive manager, match files whose sixth path level
		// is "Google Workspace Document Copy"
		Predicate<BackupFileLocal> filter = null;
		// The filter applies only when both conditions hold. Otherwise null is passed and no path
		// filter is used.
		if (backupMgr instanceof com.ixdaria.obx.core.backup.googleworkspace.SingleDriveBackupMgr
				&& GwsKeyUtil.isDriveKey(itemKey)) {
			filter = bfl -> {
				String[] lvl = GwsKeyUtil.splitPath(bfl.getItemID());
				// The length check keeps lvl[5] from throwing for paths with fewer than six
				// levels.
				return lvl.length >= 6 && "Google Workspace Document Copy".equals(lvl[5]);
			};
		}

		return new GwsHotUploadCollector(configManager, getGwsBackupMgr(), backupSet, eventNotifier, progressTracker, hotUploadTypes, filter);
	}

	/**
	 * Creates the GWS backup worker and sets it to sub-command mode.
	 */
	@Override
	protected void initWorker() {
		worker = new com.ixdaria.obx.core.backup.file.GwsBackupWorker(configManager, eventNotifier, backupSet, eventOwnerId, workingDir, softwareUserId, tempFileSettings, (com.ixdaria.obx.core.backup.file.BackupMgr) backupMgr, backupContext, progressTracker, backupOptions, null, licenseSettings.getWorkerConfig(), this);
		worker.setSubCmdMode(true);
	}

	/**
	 * Delegates to {@link #createHotUploadTask(HotUploadCollector)}.
	 *
	 * @param config hot-upload collector
	 * @return listener instance
	 * @throws CloudBfsException if listener creation fails
	 */
	@Override
	protected HotUploadListener getHotUploadListener(HotUploadCollector config) throws CloudBfsException {
		return createHotUploadTask(config);
	}
}
