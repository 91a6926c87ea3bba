/*
 * Restore panel for virtual machines that swaps in a VMRestoreTree and creates a Hyper-V manager
 * from the restore profile when the backup manager is set up. It checks the selection and the
 * working directory against VM rules.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.MessageDialog;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiRes;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.HyperVBackupManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * GUI for VM restore data source tree
 */
public class VMRestoreExplorer extends RestorePanelBase
{

	/**
	 * Null until initBackupManager runs; while it is null, checkWorkingDir applies only the UNC
	 * test.
	 */
	private HyperVBackupManager vmManager = null;

	public VMRestoreExplorer(RestoreItemTable table, RestoreSet restorePanel)
	{
		super(table, restorePanel);

		initTable();

	}

	private void initTable()
	{
		contentPanel.remove(treePane);
		treePane = new VMRestoreTree(itemTable, restoreSet);
		treePane.setBorder(null);
		contentPanel.add(treePane, BorderLayout.CENTER);

		// set as listener to show total size
		treePane.addSizeListener(sizeListener);
	}

	@Override
	public void validateSelection(RestoreSet panel) throws Exception
	{
		super.validateSelection(panel);

		// no further checks when every node is selectable
		if (panel.isRestoreAll())
		{
			return;
		}

		RestoreProfile profile = panel.getProfile();
		ArrayList<RestoreFile> aSelList = profile.getSelectedFiles();
		// Granular restore allows at most one selected file and skips the per-file and profile
		// checks below.
		if (panel.isGranularRestore())
		{
			if (profile.getSelectedFiles().size() > 1)
			{
				throw new InvalidUserSelectException(UiRes.messages.getMessage("IN_GRANULAR_RESTORATION", UiRes.messages.getMessage("CAN_ONLY_SELECT_ONE_VM_AT_A_TIME_MSG")));
			}
			return;
		}
		// Each file must pass VMRestoreTree.validateVMFile and be fully selected; the first
		// failure throws.
		for (Iterator<RestoreFile> listIterator = aSelList.iterator(); listIterator.hasNext();)
		{
			RestoreFile aSelObj = listIterator.next();
			VMRestoreTree.validateVMFile(panel, aSelObj);

			if (profile.isPartiallySelected(aSelObj))
			{
				throw new InvalidUserSelectException(UiRes.messages.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", UiRes.messages.getMessage("MUST_SELECT_ALL_FILES_OF_VM_NODE_MSG")));
			}
		}

		// A profile validation failure is only shown as a message. The method still returns
		// normally, so the selection is accepted.
		try
		{
			HyperVBackupManager.validateProfile(profile);
		}
		catch (Throwable t)
		{
			MessageDialog.showMessage(itemTable, 2, t.getMessage(), true);
		}
	}

	@Override
	protected void loadRootNodes()
	{
		super.loadRootNodes();

		// After loading, a default node is chosen only when nothing is already selected.
		if (!isNodeSelected())
		{
			selectDefaultNode();
		}
	}

	@Override
	protected void initBackupManager() throws Exception
	{
		super.initBackupManager();
		vmManager = HyperVBackupManager.create(restoreSet.getProfile(), null);
	}

	public void checkWorkingDir(String pWorkDir) throws Exception
	{
		// A path is rejected when the manager reports it as non-local or when it is a UNC path;
		// any other path returns without error.
		if ((vmManager != null && vmManager.isNonLocalPath(pWorkDir)) || BackupSet.isUNCPath(pWorkDir))
		{
			throw new Exception(ObcRes.resources.getMessage("WORKING_DIR_NOT_ON_LOCAL"));

		}

	}
}
