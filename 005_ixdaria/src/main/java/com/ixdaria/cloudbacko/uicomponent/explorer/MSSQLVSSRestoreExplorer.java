/*
 * Restore panel for database backups that replaces the tree with a DatabaseRestoreTree and loads
 * items page by page through a PagedSourceProvider. It fills a page combo box from the total that
 * the provider returns. initBackupManager rejects sets in backup mode "1", and loadRootNodes picks
 * a default node when none is selected. validateSelection checks the profile's selected files
 * against the database rules.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.ComboItem;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.BackupManagerFactory;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.MessageDialog;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiRes;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.MSSQLVSSManager;
import com.ixdaria.obx.core.profile.OwnerInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * GUI for MS SQL VSS Restore filesystem tree
 */
public class MSSQLVSSRestoreExplorer extends RestorePanelBase
{
	/**
	 * @wbp.parser.constructor
	 */
	public MSSQLVSSRestoreExplorer(RestoreItemTable vTable, RestoreSet wPanel)
	{
		super(vTable, wPanel);

		initTable();
	}

	private void initTable()
	{
		contentPanel.remove(treePane);
		treePane = new DatabaseRestoreTree(itemTable, restoreSet);
		treePane.setBorder(null);
		contentPanel.add(treePane, BorderLayout.CENTER);

		// set as listener to show total size
		treePane.addSizeListener(sizeListener);
	}

	@Override
	protected void refreshPages(int aNewPageNo)
	{
		pageLoaded = false;
		int aPageSize = getPageSize();
		int aTotal = 0;
		ArrayList<TreeNode> aNodeList = new ArrayList<TreeNode>();
		if (dataProvider != null)
		{
			try
			{
				RestoreProfile profile = getRestoreProfile();
				OwnerInfo profileInfo = null;
				if (useOwnerInfo)
				{
					profileInfo = getOwnerInfo();
					// A change of host or user name clears the profile's selected and deselected
					// files and the tree selection, so choices made for one owner never carry over
					// to another. The first load, with no current owner, clears them too.
					if (currentOwnerInfo == null || !currentOwnerInfo.getHostName().equals(profileInfo.getHostName()) || !currentOwnerInfo.getUserName().equals(profileInfo.getUserName()))
					{
						profile.setSelectedFiles(new ArrayList());
						profile.setDeselectedFiles(new ArrayList());
						currentOwnerInfo = profileInfo;
						treePane.resetSelection();
					}
					loadingPanel.setLoaded(false); // display loading message
				}

				PagedSourceProvider sourceProvider = (PagedSourceProvider)dataProvider;
				sourceProvider.profile = profile;
				// load data back into aNodeList, and return aTotal
				aTotal = sourceProvider.loadPage(aNodeList, aNewPageNo, aPageSize, profileInfo);
			}
			catch (Throwable t)
			{
				// Any failure is shown in a dialog and leaves aTotal at 0, so the combo box gets
				// only the "-" entry.
				MessageDialog.showDialog(itemTable, dialogTitle, 0, t.getMessage());
			}
		}

		// Populate the page combo box and page text box
		pageComboBox.removeAllItems();

		if (aTotal == 0)
		{
			pageComboBox.addItem(new ComboItem(0, "-"));
		}
		else
		{
			String aLastPageText = "";
			// A negative total means the total is unknown, so its absolute value is used. A LAST
			// entry with value -1 is added first, and since the page entries are inserted at index
			// 0 it stays at the end.
			if (aTotal < 0) // total is unknown
			{
				aTotal = -aTotal;
				aLastPageText = "+";
				pageComboBox.addItem(new ComboItem(-1, UiRes.messages.getMessage("LAST")));
			}

			// Pages round up: a total of 45 with a page size of 20 gives 2 full pages plus 1 for
			// the remainder of 5, so 3.
			int aPages = aTotal / aPageSize;
			if (aTotal % aPageSize > 0)
			{
				aPages++;
			}

			aLastPageText = Integer.toString(aPages) + aLastPageText;

			// Inserting from the last page down at index 0 leaves the entries in ascending order,
			// for example "1 / 3+", "2 / 3+", "3 / 3+", then LAST.
			for (int i = aPages; i > 0; i--)
			{
				pageComboBox.insertItemAt(new ComboItem(i, Integer.toString(i) + " / " + aLastPageText), 0);
			}

			// select aNewPageNo as current page
			int aPageNo = (aNewPageNo < 0) ? aPages : aNewPageNo;
			// A negative requested page selects the last numbered page; with 3 pages that is index
			// 2.
			pageComboBox.setSelectedIndex(aPageNo - 1);
		}

		// sort and add the node into the tree
		if (aNodeList != null && aNodeList.size() > 1)
		{
			// Every node must be a DatabaseRestoreTreeNode, or NodeSortComparator throws.
			sortNodes(aNodeList);
		}
		pageLoaded = true;
		nodeTable.setNodes(aNodeList);
	}

	public void sortNodes(ArrayList<TreeNode> pNodeList)
	{
		Collections.sort(pNodeList, new NodeSortComparator());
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
		// Checks run in this order: each file's type, then the one-database limit for alternate
		// restore, then partial selection. The first failure throws.
		ArrayList<RestoreFile> aSelList = profile.getSelectedFiles();
		for (Iterator<RestoreFile> listIterator = aSelList.iterator(); listIterator.hasNext();)
		{
			RestoreFile aSelObj = listIterator.next();
			DatabaseRestoreTree.validateFile(panel, aSelObj);
		}
		if (panel.isAlternateRestore())
		{
			if (aSelList.size() > 1)
			{
				throw new InvalidUserSelectException(UiRes.messages.getMessage("IN_ALTERNATE_RESTORATION", UiRes.messages.getMessage("CAN_ONLY_SELECT_ONE_DB_AT_A_TIME_MSG")));
			}
		}

		// Every selected file is checked for a partial selection.
		for (RestoreFile aSelFile : aSelList)
		{
			if (profile.isPartiallySelected(aSelFile))
			{
				throw new InvalidUserSelectException(UiRes.messages.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", UiRes.messages.getMessage("MUST_SELECT_ALL_FILES_OF_DB_NODE_MSG")));
			}
		}
	}

	@Override
	protected void loadRootNodes()
	{
		super.loadRootNodes();

		if (!isNodeSelected())
		{
			selectDefaultNode();
		}
	}

	@Override
	protected void initBackupManager() throws Exception
	{
		super.initBackupManager();
		
		BackupSet aBackupSet = restoreSet.getBackupSet();
		// Backup mode "1" fails with an exception before the backup manager is fetched.
		if ("1".equals(aBackupSet.getMSSQLBackupMode()))
		{
			throw new Exception(UiRes.messages.getMessage("MSSQL_ODBC_BACKUP_MODE_ONLY_SUPPORTS_RESTORE_RAW"));
		}

		// the backup manager of the set must be the MS SQL one
		MSSQLVSSManager backupMgr = (MSSQLVSSManager)BackupManagerFactory.getBackupManager(aBackupSet);
	}
}
