/*
 * Restore-destination panel that sends a OneDrive restore to a fixed subfolder under the chosen
 * destination root. It overrides the prompt, refresh and path hooks of Office365DestinationPanel.
 * startRestore turns the computed path into a file restore task on the item table's restore job,
 * and adds a permission copy task for alternate-location restores.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiResources;
import com.ixdaria.obx.core.CoreResources;
import com.ixdaria.obx.core.backup.office365.Office365BackupMgr;
import com.ixdaria.obx.core.profile.RestoreSettings;
import com.ixdaria.obx.core.restore.file.FileRestoreRequest;
import com.ixdaria.obx.core.restore.file.PermissionCopyTask;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.core.restore.file.RestoreTask;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

public class OneDriveRestorePanel extends Office365DestinationPanel implements RestoreStarter
{
	public OneDriveRestorePanel(RestoreItemTable restoreItemTable, JRestoreWizardPanel restoreWizardPanel, Color background, RestoreSettings options, Office365ExchangeOnlineDestination cloudDestination, Office365BackupMgr source)
	{
		super(restoreItemTable, restoreWizardPanel, background, options, cloudDestination, source);
	}

	@Override
	protected String getChooseItemPrompt()
	{
		return CoreResources.messages.getMessage("CHOOSE_ITEM", CoreResources.messages.getMessage("USER"));
	}

	@Override
	protected String getUserSearchPrompt()
	{
		return CoreResources.messages.getMessage("SEARCH_USERS");
	}

	/**
	 * Any failure while refreshing the source, errors included, is swallowed, so the panel
	 * continues with whatever the source held before.
	 */
	@Override
	protected void refreshSource()
	{
		try {
			source.refresh();
		} catch (Throwable t) {
		}
	}

	/**
	 * Example: a root of "X" yields "X/OneDrive/Restore"; with no root the result is null, and
	 * startRestore then throws.
	 */
	@Override
	protected String getRestorePath()
	{
		return destinationRoot == null ? null : destinationRoot + "/OneDrive/Restore";
	}

	/**
	 * Throws an IOException naming the path when no restore path is available; otherwise it queues
	 * one task, or two for an alternate location. The overwrite and retention flags and rho pass
	 * to the request unchanged.
	 */
	@Override
	public void startRestore(RestoreLocation.TYPE restoreLocationType, boolean allowOverwrite, boolean restoreFileWithRetentionPolicy, String rho) throws IOException
	{
		String destinationPath = getRestorePath();
		if (destinationPath != null && !"".equals(destinationPath)) {
			FileRestoreRequest req = new FileRestoreRequest (false,
							 itemTable.getSelectedBackupSet().getBackupSetId(),
							 destinationPath,
							 allowOverwrite,
							 restoreFileWithRetentionPolicy,
							 rho);
			File copyToRoot = itemTable.getCopyToRoot();
			RestoreTask restoreTask = new RestoreTask (restoreLocationType, req, copyToRoot);
			itemTable.getRestoreJob().addTask(restoreTask);

			// Only alternate-location restores copy permissions, and that task is queued after the
			// file task.
			if (restoreLocationType == RestoreLocation.TYPE.ALTERNATE) {
				PermissionCopyTask permCopyTask = new PermissionCopyTask();
				permCopyTask.setDestination(destination);
				itemTable.getRestoreJob().addTask(permCopyTask);
			}
		} else {
			// With no destination root, the message receives a null path.
			throw new IOException(UiResources.messages.getMessage("PATH_DOES_NOT_EXIST_MSG", destinationPath));
		}
	}
}
