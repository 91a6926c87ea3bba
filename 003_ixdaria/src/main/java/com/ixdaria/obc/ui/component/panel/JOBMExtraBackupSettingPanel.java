/*
 * Stacks the offline backup panel above the logout reminder panel and passes each call on to both.
 * setBackupSet gives them the same set, and applyChanges asks each one to store its own part.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Backups beside the scheduled ones: offline backup and the logout reminder. Each change is
 * kept in the set at once.
 */
public class JOBMExtraBackupSettingPanel extends JPanel
{
	protected BackupSet backupSet = null;
	protected JOffLineBackupPanel jOffLinePanel = new JOffLineBackupPanel();
	protected JLogoutReminderPanel jLogoutPanel = new JLogoutReminderPanel();

	public JOBMExtraBackupSettingPanel()
	{
		super(new GridLayout(2, 1, 0, 4));
		setOpaque(false);
		add(jOffLinePanel);
		add(jLogoutPanel);
		jOffLinePanel.addSettingListener(new ExtraBackupSettingAction(this));
		jLogoutPanel.addActionListener(new ExtraBackupSettingCallback(this));
	}

	/**
	 * Static entry point that stores the settings of both sub-panels in their set through
	 * applyChanges.
	 */
	static void handleSettingChanged(JOBMExtraBackupSettingPanel panel)
	{
		panel.applyChanges();
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		jOffLinePanel.setBackupSet(set);
		jLogoutPanel.setBackupSet(set);
	}

	public void applyChanges()
	{
		jOffLinePanel.applyChanges();
		jLogoutPanel.applyChanges();
	}
}
