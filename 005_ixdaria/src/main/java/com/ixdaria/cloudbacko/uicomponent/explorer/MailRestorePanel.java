/*
 * A restore panel for mail items. It swaps the base tree pane for a FileTreePanel that carries a
 * ChainedProfileFilter and puts a four-column table model on the file table. The constructor runs
 * setupTable, refreshTexts and bindModel in that order, and bindModel depends on setupTable having
 * installed the FileTreePanel. A restore action refreshes the tree, runs the base restore and then
 * resets and shows the panel, reporting any failure in a dialog. Loading a restore set checks that
 * selected shared drive files still have their drive when restoring to the original location.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.google.workspace.GoogleWorkspacePath;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.MessageDialog;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiMessages;
import com.ixdaria.obcs.RestoreTableModel;
import com.ixdaria.obx.core.CoreMessages;
import com.ixdaria.obx.core.backup.googleworkspace.SharedDriveLookup;
import com.ixdaria.obx.core.profile.ChainedProfileFilter;
import com.ixdaria.obx.core.profile.ProfileFilter;
import com.ixdaria.obx.core.profile.ProfileFilterOption;

import java.awt.BorderLayout;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MailRestorePanel extends RestorePanelBase
{
	/**
	 * Column headers in table order; setupTable caches the table columns by these same indices, 0
	 * to 3.
	 */
	protected static String[] columnNames =
	{
			"From/To",
			"Subject",
			"Date modified",
			"Size"
	};

	/**
	 * Sized from columnNames so each header has one cached column slot.
	 */
	protected TableColumn[] columns = new TableColumn[columnNames.length];

	protected NodeRenderer nodeRenderer = new NodeRenderer();

	public MailRestorePanel(RestoreItemTable t, RestoreSet rp)
	{
		super(t, rp);
		init();
	}

	/**
	 * Any exception from the three steps is printed and not rethrown, and the steps after the
	 * failing one do not run.
	 */
	private void init()
	{
		try
		{
			setupTable();
			refreshTexts();
			bindModel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The tree pane is replaced twice, first with no profile and then with one from createProfile,
	 * so the pane left in contentPanel is the second. Columns are cached after setModel, and the
	 * table ends with a fresh NodeRenderer rather than the nodeRenderer field.
	 */
	private void setupTable()
	{
		// setup temporary preview table
		contentPanel.remove(treePane);
		treePane = new FileTreePanel(itemTable, restoreSet, null, null);
		treePane.setBorder(null);
		contentPanel.add(treePane, BorderLayout.CENTER);

		// setup the table model
		tableModel = new RestoreTableModel<>(columnNames);
		fileTable.setModel(tableModel);
		fileTable.setNodeRenderer(nodeRenderer);

		// cache the table columns for later use
		TableColumnModel colModel = fileTable.getColumnModel();
		for (int i = 0; i < columnNames.length; i++)
		{
			columns[i] = colModel.getColumn(i);
		}

		// show the extended columns
		extendedColumns = true;

		// setup new preview table
		contentPanel.remove(treePane);
		treePane = new FileTreePanel(itemTable, restoreSet, createProfile(), null);
		treePane.setBorder(null);
		contentPanel.add(treePane, BorderLayout.CENTER);

		// setup renderers
		fileTable.setNodeRenderer(new NodeRenderer());
	}

	@Override
	public void refreshTexts()
	{
		// restoreToLocalButton may be null; in that case only the title and the show-items label
		// are updated.
		super.refreshTexts();
		setTitleText(UiMessages.BUNDLE.getMessage("SHOW_MAILS"));
		showItemsLabel.setText(UiMessages.BUNDLE.getMessage("SHOW_ITEMS"));
		if (restoreToLocalButton != null)
			restoreToLocalButton.setText(UiMessages.BUNDLE.getMessage("RESTORE_TO_LOCAL_COMPUTER"));
	}

	/**
	 * The cast depends on setupTable having run first; if it did not, a ClassCastException here is
	 * caught and printed by init.
	 */
	private void bindModel()
	{
		((FileTreePanel) treePane).setListener(treeListener);
	}

	/**
	 * Builds a new filter on each call from the base profile key, the DEBUG flag and default
	 * options, so two calls return distinct objects.
	 */
	public ChainedProfileFilter createProfile()
	{
		return new ChainedProfileFilter(super.getProfileKey(), FileTreePanel.DEBUG, new ProfileFilterOption());
	}

	/**
	 * Catches every Throwable, errors included, and shows only its message in a dialog titled
	 * dialogTitle.
	 */
	@Override
	protected void onRestoreAction()
	{
		super.onRestoreAction();
		try
		{
			restore();
		}
		catch (Throwable e)
		{
			MessageDialog.showDialog(itemTable, dialogTitle, 0, e.getMessage());
		}
	}

	/**
	 * The view is reset before the visibility changes, both when showing and when hiding.
	 */
	@Override
	public void setPanelVisible(boolean visible)
	{
		resetView();
		super.setPanelVisible(visible);
	}

	@Override
	public void restore() throws Exception
	{
		// The tree is refreshed before the base restore; setPanelVisible(true) afterwards resets
		// the view once more.
		treePane.refreshTree();
		super.restore();
		setPanelVisible(true);
	}

	@Override
	public void loadRestoreSet(RestoreSet rp) throws Exception
	{
		// Delegates to checkSharedDrives and passes no lookup.
		checkSharedDrives(rp, null);
	}

	/*
	 * When restoring to the original location, fail if a selected file belongs to a shared drive
	 * that the lookup no longer finds.
	 */
	public void checkSharedDrives(RestoreSet rp, SharedDriveLookup gwsGoogleDriveFileLookup) throws Exception
	{
		// The base restore set is loaded first, so it stays loaded even when the check below
		// throws.
		super.loadRestoreSet(rp);
		RestoreProfile p = rp.getProfile();
		// Alternate-location restores skip the shared drive check entirely.
		if (rp.isAlternateRestore())
		{
			return;
		}
		for (RestoreFile r : p.getSelectedFiles())
		{
			String path = r.getFullPath();
			// Only shared drive paths are checked, and the first drive that the lookup does not
			// find throws, so the remaining files are not examined.
			if (GoogleWorkspacePath.isSharedDrivePath(path))
			{
				String driveId = GoogleWorkspacePath.getSharedDriveId(path);
				if (!gwsGoogleDriveFileLookup.exists(driveId))
				{
					// shared drive does not exist in source Google Workspace domain
					throw new Exception(CoreMessages.BUNDLE.getMessage("GWS_DRIVE_RESTORE_ORIGINAL_SHARED_DRIVE_UNAVAILABLE"));
				}
			}
		}
	}

	/**
	 * createProfile reads super.getProfileKey(), not this override, so the two do not recurse.
	 */
	@Override
	public ProfileFilter getProfileKey()
	{
		return createProfile();
	}

}
