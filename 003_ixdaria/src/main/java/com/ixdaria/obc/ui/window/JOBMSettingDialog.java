/*
 * Edits the whole list of backup sets in one window. The list comes from
 * BackupSetUtil.currentSets, and a combo box picks the shown set; updateSelection loads that set
 * into the name field, the schedule editor and each settings panel. Before another set is shown or
 * added, and before the dialog is confirmed, keepCurrent writes the shown set's name, schedule and
 * panel changes back into that set, and it can refuse the step. Adding goes through the new backup
 * set wizard, and applyBackupSet puts the new set in the list. OK stores the list with
 * BackupSetUtil.storeSets.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.component.panel.JOBMEncryptionSettingPanel;
import com.ixdaria.obc.ui.component.panel.JOBMExtraBackupSettingPanel;
import com.ixdaria.obc.ui.component.panel.JOBMFilterPanel;
import com.ixdaria.obc.ui.component.panel.JOBMInFileDeltaSettingPanel;
import com.ixdaria.obc.ui.component.panel.JOBMLocalCopySettingPanel;
import com.ixdaria.obc.ui.component.panel.JOBMOptionsSettingPanel;
import com.ixdaria.obc.ui.component.panel.JOBMRetentionSettingPanel;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;
import com.ixdaria.obc.ui.window.wizard.JNewBackupSetWizardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Settings of the backup sets: pick a set, change its name, source, schedule, filters, retention
 * and local copy, and see its encryption; add a set with
 * the new backup set wizard or remove one. OK keeps the changes in the user profile; they go to
 * the backup server with Save.
 */
public class JOBMSettingDialog extends JBasicCtrlDialog
{
	/**
	 * Off while the set list is filled.
	 */
	boolean itemListenerEnabled = false;

	/**
	 * Name of the set picked in the list, "" when none.
	 */
	String selection = "";

	/**
	 * The working list of sets; every edit lands on the BackupSet objects in it.
	 */
	protected ArrayList sets;
	/**
	 * The set being shown, null when the list is empty or no name matched. Clearing it before
	 * reloadSets makes keepCurrent skip the old set.
	 */
	protected BackupSet current = null;

	protected JPanel jSelectPanel = new JPanel(new BorderLayout(4, 0));
	protected JIxdariaComboBox jBackupSetComboBox = new JIxdariaComboBox();
	protected JPanel jSetPanel = new JPanel(new GridBagLayout());
	protected JIxdariaTextField jNameTextField = new JIxdariaTextField();
	protected JACBScheduleEditor jScheduleEditor = new JACBScheduleEditor();
	protected JOBMFilterPanel jFilterPanel = new JOBMFilterPanel();
	protected JOBMRetentionSettingPanel jRetentionPanel = new JOBMRetentionSettingPanel();
	protected JOBMLocalCopySettingPanel jLocalCopyPanel = new JOBMLocalCopySettingPanel();
	protected JOBMEncryptionSettingPanel jEncryptionPanel = new JOBMEncryptionSettingPanel();
	protected JOBMInFileDeltaSettingPanel jInFileDeltaPanel = new JOBMInFileDeltaSettingPanel();
	protected JOBMExtraBackupSettingPanel jExtraBackupPanel = new JOBMExtraBackupSettingPanel();
	protected JOBMOptionsSettingPanel jOptionsPanel = new JOBMOptionsSettingPanel();
	protected JTabbedPane jSettingTabbedPane = new JTabbedPane();
	protected JPanel jSetButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	protected JTextIconButton jNewButton = new JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
	{
		protected void onAction()
		{
			addBackupSet();
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			removeBackupSet();
		}
	};
	protected JTextIconButton jSourceButton = new JTextIconButton(ObcUiResources.resources.getMessage("BACKUP_SOURCE"))
	{
		protected void onAction()
		{
			editSource();
		}
	};

	public JOBMSettingDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("BACKUP_SETTING"));
		sets = BackupSetUtil.currentSets();
		// With no list yet, an empty one is created and stored at once, so later steps always have
		// a list.
		if (sets == null)
		{
			sets = new ArrayList();
			BackupSetUtil.storeSets(sets);
		}
		jSelectPanel.setOpaque(false);
		jSelectPanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage("BACKUP_SET") + " :"), BorderLayout.WEST);
		jSelectPanel.add(jBackupSetComboBox, BorderLayout.CENTER);
		jSetPanel.setOpaque(false);
		jSetPanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage("NAME") + " :"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jSetPanel.add(jNameTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		jSetPanel.add(jSourceButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("BACKUP_SCHEDULE"), jScheduleEditor);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("BACKUP_FILTER"), jFilterPanel);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("RETENTION_POLICY"), jRetentionPanel);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("LOCAL_COPY"), jLocalCopyPanel);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("ENCRYPTION"), jEncryptionPanel);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("IN_FILE_DELTA"), jInFileDeltaPanel);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("EXTRA_BACKUP"), jExtraBackupPanel);
		jSettingTabbedPane.addTab(ObcUiResources.resources.getMessage("OPTIONS"), jOptionsPanel);
		jSetPanel.add(jSettingTabbedPane, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 0, 0, 0), 0, 0));
		JPanel base = new JPanel(new BorderLayout(0, 8));
		base.setOpaque(false);
		base.add(jSelectPanel, BorderLayout.NORTH);
		base.add(jSetPanel, BorderLayout.CENTER);
		getContentPanel().add(base, BorderLayout.CENTER);
		jSetButtonPanel.setOpaque(false);
		jSetButtonPanel.add(jNewButton);
		jSetButtonPanel.add(jRemoveButton);
		getControlPanel().add(jSetButtonPanel, BorderLayout.WEST);
		minimumSize = new Dimension(600, 480);
		jBackupSetComboBox.addItemListener(new SettingItemChangeListener(this));
		// Starts on the first set, or on none when the list is empty.
		reloadSets(sets.size() > 0 ? BackupSetUtil.getSetDisplayName((BackupSet) sets.get(0)) : "");
	}

	/**
	 * Fills the set list again and picks the set of the given name.
	 */
	protected void reloadSets(String name)
	{
		// Cleared while this method replaces the model and sets the index, and set again before
		// updateSelection runs.
		itemListenerEnabled = false;
		Vector entries = new Vector();
		int index = -1;
		for (int i = 0; i < sets.size(); i++)
		{
			BackupSet set = (BackupSet) sets.get(i);
			String display = BackupSetUtil.getSetDisplayName(set);
			// Each entry pairs the set id with its display name.
			entries.add(new BackupSkipResult(set.getId(), display));
			// The loop does not stop at a match, so when two sets share a display name the last of
			// them is picked.
			if (display.equals(name))
				index = i;
		}
		jBackupSetComboBox.setModel(new DefaultComboBoxModel(entries));
		if (index >= 0)
			jBackupSetComboBox.setSelectedIndex(index);
		itemListenerEnabled = true;
		// A name that matches no set is passed on as "", which shows no set.
		updateSelection(index >= 0 ? name : "");
	}

	/**
	 * Keeps the edits of the shown set, then shows the set of the given name; when they cannot
	 * be kept, the list goes back to the shown set.
	 */
	void updateSelection(String name)
	{
		// When keepCurrent refuses, the list goes back to the shown set with the listener flag off
		// while the index is set.
		if (!keepCurrent())
		{
			itemListenerEnabled = false;
			jBackupSetComboBox.setSelectedIndex(sets.indexOf(current));
			itemListenerEnabled = true;
			return;
		}
		selection = (name == null ? "" : name);
		current = null;
		// Matched by display name; when names repeat, the last match becomes current.
		for (int i = 0; i < sets.size(); i++)
		{
			BackupSet set = (BackupSet) sets.get(i);
			if (BackupSetUtil.getSetDisplayName(set).equals(selection))
				current = set;
		}
		jNameTextField.setText(current == null ? "" : current.getName());
		jScheduleEditor.setProfile(current);
		jFilterPanel.setBackupSet(current);
		jRetentionPanel.setBackupSet(current);
		jLocalCopyPanel.setBackupSet(current);
		jEncryptionPanel.setBackupSet(current);
		jInFileDeltaPanel.setBackupSet(current);
		jExtraBackupPanel.setBackupSet(current);
		jOptionsPanel.setBackupSet(current);
		// With no current set, the editing area is hidden and Remove is disabled.
		jSetPanel.setVisible(current != null);
		jRemoveButton.setEnabled(current != null);
	}

	/**
	 * Stores the name and schedule of the shown set; false, with the reason shown, when they
	 * cannot be kept.
	 */
	protected boolean keepCurrent()
	{
		// With nothing shown there is nothing to keep, which lets reloadSets pass after a removal
		// or a wizard set.
		if (current == null)
			return true;
		// Trimmed, so "  Daily " is stored as "Daily" and a name made only of spaces is refused.
		String name = jNameTextField.getText().trim();
		if ("".equals(name))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("NAME_CANNOT_BE_LEFT_BLANK"), 0).setVisible(true);
			return false;
		}
		// The schedule is saved first, then the panels; the encryption panel takes no part here.
		try
		{
			jScheduleEditor.save();
			jFilterPanel.applyChanges();
			jRetentionPanel.applyChanges();
			jLocalCopyPanel.applyChanges();
			jInFileDeltaPanel.applyChanges();
			jExtraBackupPanel.applyChanges();
			jOptionsPanel.applyChanges();
		}
		catch (Exception e)
		{
			// Any save failure shows its message and refuses the step that asked.
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return false;
		}
		// The name is set only after every save has succeeded.
		current.setName(name);
		return true;
	}

	/**
	 * A set created by the wizard joins the list and is shown.
	 */
	static void applyBackupSet(JOBMSettingDialog dialog, BackupSet backupSet)
	{
		if (backupSet == null)
			return;
		// The contains check keeps a set that is already listed from being added twice.
		if (!dialog.sets.contains(backupSet))
			dialog.sets.add(backupSet);
		// Cleared so that reloadSets does not run keepCurrent on the set shown before the wizard;
		// addBackupSet has already kept its edits.
		dialog.current = null;
		dialog.reloadSets(BackupSetUtil.getSetDisplayName(backupSet));
	}

	protected void addBackupSet()
	{
		// The shown set's edits are kept before the wizard opens; if they cannot be kept, nothing
		// is added.
		if (!keepCurrent())
			return;
		// The wizard gets the working list, and an adapter around this dialog listens for the set
		// it creates.
		JNewBackupSetWizardDialog wizard = new JNewBackupSetWizardDialog(this, sets);
		wizard.addBackupSetListener(new SettingDialogWizardAdapter(this));
		wizard.setVisible(true);
	}

	protected void removeBackupSet()
	{
		if (current == null)
			return;
		// Any answer but YES leaves the list unchanged.
		int answer = JBasicConfirmDialog.confirmOverDialog(this, getTitle(), ObcUiResources.resources.getMessage("CONFIRM_DELETE_BACKUP_SET"));
		if (answer != JBasicConfirmDialog.YES)
			return;
		sets.remove(current);
		// The removed set's edits are not kept: current is cleared before reloadSets, which then
		// shows the first remaining set or none.
		current = null;
		reloadSets(sets.size() > 0 ? BackupSetUtil.getSetDisplayName((BackupSet) sets.get(0)) : "");
	}

	protected void editSource()
	{
		if (current == null)
			return;
		// The cast holds because the only constructor takes a Frame owner.
		JBuSrcDialog dlg = new JBuSrcDialog((Frame) getOwner(), current);
		dlg.setVisible(true);
	}

	protected void onOk()
	{
		if (!keepCurrent())
			return;
		// The whole list, with every kept edit, is stored only here.
		BackupSetUtil.storeSets(sets);
		super.onOk();
	}
}
