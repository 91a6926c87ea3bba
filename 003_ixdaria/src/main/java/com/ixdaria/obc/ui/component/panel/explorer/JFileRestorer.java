/*
 * Lets the user pick a backup set and a job, builds a RestoreSet for the set, and narrows it with
 * a date filter taken from the job. The constructor lists the sets, and the first one goes through
 * setBackupSet, which fills the job list, resets both check boxes, calls applyJob and notifies the
 * restore listeners. itemEventsEnabled is off while the lists are refilled, but only the "all
 * files" handler checks it.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreListCmd;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SelectableItemWrapper;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.RestoreChangeListener;
import com.ixdaria.obc.ui.component.panel.RestoreListenerList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The restore tree of a file backup set: pick the set and the backup job (or all jobs), then
 * mark in the tree the files and folders to restore; the marks are kept in the restore set.
 */
public class JFileRestorer extends JTreeRestorer
{
	/**
	 * Value of the first job item; applyJob turns it into the current time stamp.
	 */
	static final String LATEST = "LATEST";

	/**
	 * Off while the restorer fills its own lists.
	 */
	boolean itemEventsEnabled = true;
	protected JIxdariaComboBox jBackupSetComboBox = new JIxdariaComboBox();
	protected JIxdariaComboBox jBackupJobComboBox = new JIxdariaComboBox();
	protected JCheckBox jAllJobsCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("SHOW_ALL_FILES"));
	protected JCheckBox jPermissionCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("RESTORE_FILE_PERMISSION"));
	protected RestoreListenerList restoreListeners = new RestoreListenerList();

	public JFileRestorer()
	{
		super();
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		bar.setOpaque(false);
		jAllJobsCheckBox.setOpaque(false);
		jPermissionCheckBox.setOpaque(false);
		bar.add(jBackupSetComboBox);
		bar.add(jBackupJobComboBox);
		bar.add(jAllJobsCheckBox);
		bar.add(jPermissionCheckBox);
		add(bar, BorderLayout.NORTH);
		// Registered before loadBackupSets, so this listener is notified when the first set is
		// shown.
		restoreListeners.addListener(new RestorerRefreshListener(this));
		jBackupSetComboBox.addItemListener(new RestorerSelectionStateListener(this));
		jBackupJobComboBox.addItemListener(new RestorerOtherSelectionStateListener(this));
		jPermissionCheckBox.addItemListener(new RestorerItemStateListener(this));
		jAllJobsCheckBox.addItemListener(new RestorerSecondItemStateListener(this));
		// Runs last because it may call setBackupSet, which needs every component and listener in
		// place.
		loadBackupSets();
	}

	public void addRestoreListener(RestoreChangeListener l)
	{
		restoreListeners.addListener(l);
	}

	/**
	 * Lists the user's backup sets and shows the first one.
	 */
	protected void loadBackupSets()
	{
		itemEventsEnabled = false;
		Vector items = new Vector();
		ArrayList sets = BackupSetUtil.currentSets();
		// A null list of sets leaves the combo empty and no set shown.
		for (int i = 0; sets != null && i < sets.size(); i++)
			items.add(new SelectableItemWrapper(sets.get(i), BackupSetUtil.getSetDisplayName((BackupSet) sets.get(i)), false));
		jBackupSetComboBox.setModel(new DefaultComboBoxModel(items));
		itemEventsEnabled = true;
		// The flag is back on before setBackupSet, which sets and clears it itself.
		if (items.size() > 0)
			setBackupSet((BackupSet) ((SelectableItemWrapper) items.get(0)).getItem());
	}

	/**
	 * Shows the files of the set, as of its latest backup job.
	 */
	public void setBackupSet(BackupSet set)
	{
		// With no set, restoreSet is null and applyJob does nothing.
		dataSource = set;
		// Entry fields as the restore set reads them: name, set id (getJobId), type, note.
		restoreSet = (set == null ? null : new RestoreSet(ObcUiContext.getContext(), new BackupSetEntry(set.getName(), set.getId(), set.getType(), set.getNote(), null)));
		itemEventsEnabled = false;
		Vector jobs = new Vector();
		// LATEST is always the first item, so it is the only choice when the job list is empty or
		// fails to load.
		jobs.add(new SelectableItemWrapper(LATEST, ObcUiResources.resources.getMessage("LATEST"), true));
		try
		{
			if (set != null)
			{
				Vector names = RestoreListCmd.listBackupJobs(ObcUiContext.getContext(), set.getId());
				// Reverse order: names [a, b, c] give the list LATEST, c, b, a.
				for (int i = names.size() - 1; i >= 0; i--)
					jobs.add(new SelectableItemWrapper(names.get(i), String.valueOf(names.get(i)), false));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.toString(), null, JOptionPane.ERROR_MESSAGE);
		}
		jBackupJobComboBox.setModel(new DefaultComboBoxModel(jobs));
		// handleItemStateChanged does not check the flag, so unticking a ticked permission box
		// here calls setEnabled(false) on the new restore set.
		jAllJobsCheckBox.setSelected(false);
		jPermissionCheckBox.setSelected(false);
		itemEventsEnabled = true;
		// Must follow filling the combo, since applyJob reads its selected item.
		applyJob();
		restoreListeners.notifyListeners();
	}

	/**
	 * The restore set lists the job picked, or every job with "all files" ticked.
	 */
	protected void applyJob()
	{
		if (restoreSet == null)
			return;
		// Every item is a SelectableItemWrapper and LATEST is always present, so the cast holds.
		Object job = ((SelectableItemWrapper) jBackupJobComboBox.getSelectedItem()).getItem();
		jBackupJobComboBox.setEnabled(!jAllJobsCheckBox.isSelected());
		// All files ticked gives "" (no date filter); LATEST gives the current time stamp; any
		// other job name passes through as it is.
		restoreSet.setDateFilter(jAllJobsCheckBox.isSelected() ? "" : LATEST.equals(job) ? com.ixdaria.afc.util.DebugUtil.formatTimestamp(System.currentTimeMillis()) : String.valueOf(job));
	}

	protected ExplorerTreeNode createRootNode()
	{
		RestoreFile root = new RestoreFile();
		// An empty path makes the tree start at the top of the set; the root is labelled with the
		// set's name.
		root.setFullPath("");
		return new FileExplorerNode(root, restoreSet, SystemFileIcons.COMPUTER_ICON, (dataSource == null ? "" : dataSource.getName()), true, true, true);
	}

	/**
	 * Lists the tree again from the backup server.
	 */
	public void refresh()
	{
		rebuildTree();
	}

	void handleItemSelected(ItemEvent e)
	{
		// Another set rebuilds the restore set and job list through setBackupSet.
		setBackupSet((BackupSet) ((SelectableItemWrapper) e.getItem()).getItem());
	}

	void handleOtherItemSelected(ItemEvent e)
	{
		applyJob();
		restoreListeners.notifyListeners();
	}

	void handleItemStateChanged(ItemEvent e)
	{
		if (restoreSet != null)
			restoreSet.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
	}

	void handleSecondItemStateChanged(ItemEvent e)
	{
		// Skips the ticks setBackupSet makes while it resets the box.
		if (!itemEventsEnabled)
			return;
		applyJob();
		restoreListeners.notifyListeners();
	}
}
