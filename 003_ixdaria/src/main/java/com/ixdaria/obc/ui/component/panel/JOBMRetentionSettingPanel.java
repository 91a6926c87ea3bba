package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Retention;
import com.ixdaria.obc.SelectableItemWrapper;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The retention policy of a backup set: how long deleted and changed files are kept on the backup
 * server, in days or in backup jobs.
 */
public class JOBMRetentionSettingPanel extends JPanel
{
	static final String[] UNITS = { "DAYS", "JOBS" };

	protected BackupSet backupSet = null;
	protected JIxdariaLabel jKeepLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("KEEP_DELETED_FILES_FOR") + " :");
	protected JSpinner jValueSpinner = new JSpinner(new SpinnerNumberModel(7, 1, 9999, 1));
	protected JIxdariaComboBox jUnitComboBox = new JIxdariaComboBox();

	public JOBMRetentionSettingPanel()
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 4));
		setOpaque(false);
		Object[] units = new Object[UNITS.length];
		for (int i = 0; i < UNITS.length; i++)
			units[i] = new SelectableItemWrapper(UNITS[i], ObcUiResources.resources.getMessage(UNITS[i]), false);
		jUnitComboBox.setModel(new DefaultComboBoxModel(units));
		add(jKeepLabel);
		add(jValueSpinner);
		add(jUnitComboBox);
	}

	/**
	 * Shows the retention of the set.
	 */
	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		Retention retention = (set == null ? null : set.getRetention());
		if (retention == null)
			retention = new Retention();
		jValueSpinner.setValue(Integer.valueOf(Math.max(1, retention.getValue())));
		for (int i = 0; i < UNITS.length; i++)
		{
			if (UNITS[i].equals(retention.getUnit()))
				jUnitComboBox.setSelectedIndex(i);
		}
	}

	/**
	 * Stores the retention shown in the set, keeping its rules and exceptions.
	 */
	public void applyChanges()
	{
		if (backupSet == null)
			return;
		Retention retention = backupSet.getRetention();
		if (retention == null)
		{
			retention = new Retention();
			backupSet.setRetention(retention);
		}
		retention.setValue(((Integer) jValueSpinner.getValue()).intValue());
		retention.setUnit((String) ((SelectableItemWrapper) jUnitComboBox.getSelectedItem()).getItem());
	}
}
