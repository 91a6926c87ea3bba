package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Logout reminder of a set: the user is asked to back up the set when logging out. Listeners on
 * lrSettingEvent hear of each change.
 */
public class JLogoutReminderPanel extends JPanel
{
	protected BackupSet backupSet = null;
	ActionListenerList lrSettingEvent = new ActionListenerList();
	protected JCheckBox jReminderCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("LOGOUT_REMINDER"));

	public JLogoutReminderPanel()
	{
		super(new BorderLayout());
		setOpaque(false);
		jReminderCheckBox.setOpaque(false);
		add(jReminderCheckBox, BorderLayout.NORTH);
		jReminderCheckBox.addItemListener(new LogoutReminderItemListener(this));
	}

	public void addActionListener(ActionNotifiable listener)
	{
		lrSettingEvent.addListener(listener);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		jReminderCheckBox.setSelected(set != null && set.isLogoutModeEnabled());
	}

	public boolean isReminderSelected()
	{
		return jReminderCheckBox.isSelected();
	}

	public void applyChanges()
	{
		if (backupSet != null)
			backupSet.setLogoutModeEnabled(jReminderCheckBox.isSelected());
	}
}
