/*
 * Lets the user tick backup sets and then backs up each ticked one. Each set is wrapped in a
 * SelectableItemWrapper that holds its tick. current points at the wrapper of the set on show, and
 * the static selectBackupSet and updateCheckState read and write it on behalf of the item
 * listeners. The tick box therefore edits only current's flag, while getSelectedSets and onOk read
 * the flags of all wrappers.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.SelectableItemWrapper;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Backup now: each backup set can be ticked to take part; OK backs up the ticked sets one after
 * the other, each with its progress window.
 */
public class JBackupOptionsDialog extends JBasicCtrlDialog
{
	protected ArrayList items = new ArrayList();
	protected SelectableItemWrapper current = null;

	protected JPanel jOptionsPanel = new JPanel(new GridBagLayout());
	protected JIxdariaLabel jBackupSetLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("BACKUP_SET") + " :");
	protected JIxdariaComboBox jBackupSetComboBox = new JIxdariaComboBox();
	protected JCheckBox jIncludeCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("BACKUP_NOW"));
	protected JIxdariaLabel jTypeLabel = new JIxdariaLabel(" ");

	public JBackupOptionsDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("BACKUP"));
		ArrayList sets = BackupSetUtil.currentSets();
		if (sets != null)
		{
			for (int i = 0; i < sets.size(); i++)
			{
				BackupSet set = (BackupSet) sets.get(i);
				// i == 0 means only the first set starts ticked.
				items.add(new SelectableItemWrapper(set, BackupSetUtil.getSetDisplayName(set), i == 0));
			}
		}
		jBackupSetComboBox.setModel(new DefaultComboBoxModel(items.toArray()));
		jIncludeCheckBox.setOpaque(false);
		jOptionsPanel.setOpaque(false);
		jOptionsPanel.add(jBackupSetLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		jOptionsPanel.add(jBackupSetComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		jOptionsPanel.add(jTypeLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		jOptionsPanel.add(jIncludeCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		getContentPanel().add(jOptionsPanel, BorderLayout.NORTH);
		minimumSize = new Dimension(420, 180);
		// Shows the first set before the listeners are attached, which fills the type label and
		// the tick box.
		if (items.size() > 0)
			selectBackupSet(this, (BackupSet) ((SelectableItemWrapper) items.get(0)).getItem());
		jBackupSetComboBox.addItemListener(new BackupOptionsSelectionListener(this));
		jIncludeCheckBox.addItemListener(new BackupOptionsCheckListener(this));
		// OK stays disabled when there are no sets.
		jOKButton.setEnabled(items.size() > 0);
	}

	/**
	 * Shows the type of the set and whether it is ticked.
	 */
	static void selectBackupSet(JBackupOptionsDialog dialog, BackupSet bset)
	{
		for (int i = 0; i < dialog.items.size(); i++)
		{
			SelectableItemWrapper w = (SelectableItemWrapper) dialog.items.get(i);
			// Matches by object identity; when no wrapper holds bset, current keeps its earlier
			// value.
			if (w.getItem() == bset)
				dialog.current = w;
		}
		dialog.jTypeLabel.setText(BackupSetUtil.getTypeLabel(bset.getType()));
		// The box is unticked when current is null.
		dialog.jIncludeCheckBox.setSelected(dialog.current != null && dialog.current.isSelected());
	}

	static void updateCheckState(JBackupOptionsDialog dialog, boolean selected)
	{
		// Does nothing until a set has been shown.
		if (dialog.current != null)
			dialog.current.setSelected(selected);
	}

	/**
	 * The ticked sets.
	 */
	public ArrayList getSelectedSets()
	{
		ArrayList sets = new ArrayList();
		// Returns the ticked sets in the order of the combo box.
		for (int i = 0; i < items.size(); i++)
		{
			SelectableItemWrapper w = (SelectableItemWrapper) items.get(i);
			if (w.isSelected())
				sets.add(w.getItem());
		}
		return sets;
	}

	protected void onOk()
	{
		ArrayList sets = getSelectedSets();
		// Hides the dialog before the backups start; each progress dialog is owned by this
		// dialog's owner.
		setVisible(false);
		for (int i = 0; i < sets.size(); i++)
		{
			BackupSet set = (BackupSet) sets.get(i);
			try
			{
				JBackupProgressDialog.showProgress(getOwner(), set, "", set.getProgressOptions());
			}
			catch (Throwable t)
			{
				// A failure for one set is shown in a message dialog, and the loop goes on with
				// the next set.
				new JMessageDialog((Frame) getOwner(), t.getMessage(), 0).setVisible(true);
			}
		}
		// Closes the dialog after every ticked set has been run.
		super.onOk();
	}
}
