/*
 * Edits the extra local copy of a backup set: the enable box, a folder path typed in or picked
 * with Browse, and an optional count of copies to keep. setBackupSet loads the set's local backup,
 * or defaults when the set has none, and then decides which controls are usable. applyChanges
 * checks the path and writes every value back, creating the local backup when the set lacks one.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ExtraLocalBackup;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The local copy of a backup set: whether each backup also keeps a copy in a local folder, and
 * which folder.
 */
public class JOBMLocalCopySettingPanel extends JPanel
{
	protected BackupSet backupSet = null;
	protected JCheckBox jEnableCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("ENABLE_LOCAL_COPY"));
	protected JIxdariaTextField jPathTextField = new JIxdariaTextField();
	JCheckBox jRetentionPolicyCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("RETENTION_POLICY"));
	/**
	 * Count of local copies kept: 7 by default, from 1 to 9999 in steps of 1.
	 */
	protected JSpinner jRetentionCountSpinner = new JSpinner(new SpinnerNumberModel(7, 1, 9999, 1));
	protected JTextIconButton jBrowseButton = new JTextIconButton(ObcUiResources.resources.getMessage("BROWSE"))
	{
		protected void onAction()
		{
			browse();
		}
	};

	public JOBMLocalCopySettingPanel()
	{
		super(new GridLayout(3, 1, 0, 4));
		setOpaque(false);
		jEnableCheckBox.setOpaque(false);
		JPanel pathPanel = new JPanel(new BorderLayout(4, 0));
		pathPanel.setOpaque(false);
		pathPanel.add(jPathTextField, BorderLayout.CENTER);
		pathPanel.add(jBrowseButton, BorderLayout.EAST);
		JPanel retentionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		retentionPanel.setOpaque(false);
		jRetentionPolicyCheckBox.setOpaque(false);
		retentionPanel.add(jRetentionPolicyCheckBox);
		retentionPanel.add(jRetentionCountSpinner);
		add(jEnableCheckBox);
		add(pathPanel);
		add(retentionPanel);
		jEnableCheckBox.addItemListener(new LocalCopySettingListener(this));
		jRetentionPolicyCheckBox.addItemListener(new LocalCopyRetentionListener(this));
	}

	/**
	 * The folder and the local retention can be set only while the local copy is on.
	 */
	static void setLocalCopySelected(JOBMLocalCopySettingPanel panel, boolean selected)
	{
		panel.jPathTextField.setEnabled(selected);
		panel.jBrowseButton.setEnabled(selected);
		panel.jRetentionPolicyCheckBox.setEnabled(selected);
		// The spinner depends on both boxes. It is enabled only when the local copy is on and the
		// retention box is ticked. If either is off, the spinner is disabled, though the retention
		// box keeps its tick.
		setRetentionPolicySelected(panel, selected && panel.jRetentionPolicyCheckBox.isSelected());
	}

	/**
	 * The number of local copies kept can be set only while the local retention is on.
	 */
	static void setRetentionPolicySelected(JOBMLocalCopySettingPanel panel, boolean selected)
	{
		panel.jRetentionCountSpinner.setEnabled(selected);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		ExtraLocalBackup local = (set == null ? null : set.getLocalBackup());
		jEnableCheckBox.setSelected(local != null && local.isEnabled());
		jPathTextField.setText(local == null || local.getLocalPath() == null ? "" : local.getLocalPath());
		jRetentionPolicyCheckBox.setSelected(local != null && local.isPurge());
		// A stored count below 1, such as 0, is shown as 1, the spinner's lowest value. With no
		// local backup, the default of 7 is shown.
		jRetentionCountSpinner.setValue(Integer.valueOf(local == null ? 7 : Math.max(1, local.getRetentionCount())));
		// Called last, once every box holds the loaded state. It is called directly because
		// setSelected fires no item event when the tick does not change.
		setLocalCopySelected(this, jEnableCheckBox.isSelected());
	}

	protected void browse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Cancelling the chooser leaves the typed path as it was.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			jPathTextField.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	/**
	 * Stores the local copy shown in the set; a local copy needs a folder.
	 */
	public void applyChanges() throws Exception
	{
		if (backupSet == null)
			return;
		String path = jPathTextField.getText().trim();
		// The path is trimmed first, so a path of only spaces counts as blank. The check runs
		// before anything is written, so a failure leaves the set as it was. A blank path is
		// accepted while the copy is off.
		if (jEnableCheckBox.isSelected() && "".equals(path))
			throw new Exception(ObcUiResources.resources.getMessage("LOCAL_COPY_PATH_CANNOT_BE_LEFT_BLANK"));
		ExtraLocalBackup local = backupSet.getLocalBackup();
		if (local == null)
		{
			// A set without a local backup gets one even when the copy is left off; it is then
			// stored with enabled set to false.
			local = new ExtraLocalBackup(ObcUiContext.getContext());
			backupSet.setLocalBackup(local);
		}
		local.setEnabled(jEnableCheckBox.isSelected());
		local.setLocalPath(path);
		local.setPurge(jRetentionPolicyCheckBox.isSelected());
		local.setRetentionCount(((Integer) jRetentionCountSpinner.getValue()).intValue());
	}
}
