/*
 * Builds restore options for backup sets that BackupSetTypeUtil classes as Exchange mail, mailbox,
 * user or drive types, based on the node chosen for restore. createRestoreOptions gets a base
 * object from the static buildUserOptions in merge-if-exist mode. It then picks a mode from what
 * is being restored: a message file gets a quick file-only download, filter criteria become an
 * item filter, and any other restore file is marked for full restore. For Teams chats, chat rooms
 * and channels it also adds a raw restore task to the item table's restore job, so calling it
 * changes the job as well as returning options.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.uicomponent.explorer.Office365FileTreeNode;
import com.ixdaria.obx.core.profile.BackupSetTypeUtil;
import com.ixdaria.obx.core.profile.BaseBackupSet;
import com.ixdaria.obx.core.profile.RestoreSettings;
import com.ixdaria.obx.core.restore.file.ItemFilter;
import com.ixdaria.obx.core.restore.file.RawRestoreRequest;
import com.ixdaria.obx.core.restore.file.RestoreLocation.Office365ExchangeOnline;
import com.ixdaria.obx.core.restore.file.RestoreLocation.Office365SharePointOnline;
import com.ixdaria.obx.core.restore.file.RestoreLocation.TYPE;
import com.ixdaria.obx.core.restore.file.RestoreLocationOptions;
import com.ixdaria.obx.core.restore.file.RestoreTask;

import java.awt.Color;
import java.io.File;

public class ExchangeRestoreOptionsPanel extends RestoreOptionsBasePanel<Office365FileTreeNode>
{
	public ExchangeRestoreOptionsPanel(RestoreItemTable restoreItemTable, Color background, RestoreSettings options, Office365FileTreeNode restoreFileTreeNode)
	{
		super(restoreItemTable, background, options, restoreFileTreeNode);
	}

	/**
	 * The branches exclude each other: a message-file node never gets a filter, and when a filter
	 * is present, neither the full-restore flags nor the Teams task is applied.
	 */
	@Override
	protected RestoreLocationOptions createRestoreOptions(BackupSet sourceProfile)
	{
		Office365ExchangeOnline.UserOptions restoreOptions;
		// The extension type is compared to the enum constant's name, so the match is on that
		// exact string.
		if (restoreNode.getRestoreFile() != null && com.ixdaria.afc.cloud.office365.Constant.Office365DummyFolder.MESSAGE_FILE.name().equals(restoreNode.getRestoreFile().getExtType())) {
			restoreOptions = buildUserOptions(sourceProfile, Office365SharePointOnline.UserOptions.Mode.MERGE_IF_EXIST);
			// This replaces the mode on the outer options only; the shared and user sub-options
			// keep MERGE_IF_EXIST.
			restoreOptions.setMode(Office365ExchangeOnline.UserOptions.Mode.QuickDownloadFileOnly);
		} else {
			restoreOptions = buildUserOptions(sourceProfile, Office365SharePointOnline.UserOptions.Mode.MERGE_IF_EXIST);

			// A null or empty criteria list counts as no filter.
			if (filterCriteria != null && !filterCriteria.isEmpty()) {
				ItemFilter mailFilter = new ItemFilter();
				mailFilter.setCriteria(filterCriteria);

				restoreOptions.setFilter(mailFilter);
			} else if (restoreNode.getRestoreFile() != null && restoreOptions != null) {
				// Each sub-option exists only if buildUserOptions matched its backup-set type, so
				// either one may be null.
				Office365SharePointOnline.UserOptions sharedOptions = restoreOptions.getSharedOptions();
				if (sharedOptions != null) {
					sharedOptions.setFullRestore(true);
				}

				Office365SharePointOnline.UserOptions userOptions = restoreOptions.getUserOptions();
				if (userOptions != null) {
					userOptions.setFullRestore(true);
				}

				// Teams content switches to the HTML quick-download mode and queues an extra raw
				// task, whose request targets the restore job's own destination path.
				if (restoreNode.getRestoreFile().isTeamsChat() || restoreNode.getRestoreFile().isUserTeamsChatRoom() || restoreNode.getRestoreFile().isTeamsChannel()) {
					restoreOptions.setMode(Office365ExchangeOnline.UserOptions.Mode.QuickDownloadWithHtml);
					File copyToRoot = itemTable.getCopyToRoot();
					RawRestoreRequest restoreRequest = new RawRestoreRequest (false,
													   sourceProfile.getBackupSetId(),
													   itemTable.getRestoreJob().getDestinationPath());
					RestoreTask restoreTask = new RestoreTask (TYPE.RAW, restoreRequest, copyToRoot);
					itemTable.getRestoreJob().addTask(restoreTask);
				}
			}
		}
		return restoreOptions;
	}

	/**
	 * Returns null when the profile matches none of the checked types. A profile that matches a
	 * mail-type check and also the drive check gets one object carrying both shared and user
	 * options. Each is enabled, does not skip existing items, and uses the given mode.
	 */
	public static Office365ExchangeOnline.UserOptions buildUserOptions(BaseBackupSet profile, Office365SharePointOnline.UserOptions.Mode mode)
	{
		Office365ExchangeOnline.UserOptions exOptions = null;
		if (BackupSetTypeUtil.isExchangeMailType(profile) || BackupSetTypeUtil.isExchangeMailboxType(profile) || BackupSetTypeUtil.isExchangeUserType(profile)) {
			if (exOptions == null) {
				exOptions = new Office365ExchangeOnline.UserOptions();
			}

			Office365ExchangeOnline.MailUserOptions mailOptions = new Office365ExchangeOnline.MailUserOptions();
			// Mail is always set to the PST format in this branch.
			mailOptions.setFormat(Office365ExchangeOnline.MailUserOptions.Format.PST);
			exOptions.setMailOptions(mailOptions);

			Office365SharePointOnline.UserOptions sharedOptions = new Office365SharePointOnline.UserOptions();
			sharedOptions.setEnabled(true);
			sharedOptions.setSkipExisting(false);
			sharedOptions.setMode(mode);

			exOptions.setSharedOptions(sharedOptions);
		}

		if (BackupSetTypeUtil.isDriveType(profile)) {
			// Reuses the object made by the mail branch, so both sets of sub-options end up on one
			// result.
			if (exOptions == null) {
				exOptions = new Office365ExchangeOnline.UserOptions();
			}

			Office365SharePointOnline.UserOptions userOptions = new Office365SharePointOnline.UserOptions();
			userOptions.setEnabled(true);
			userOptions.setSkipExisting(false);
			userOptions.setMode(mode);

			exOptions.setUserOptions(userOptions);
		}

		return exOptions;
	}
}
