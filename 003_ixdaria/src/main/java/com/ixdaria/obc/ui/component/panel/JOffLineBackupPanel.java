package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Offline backup of a set: the set is backed up while the computer is not connected, and sent
 * when it is again. Listeners on obSettingEvent hear of each change.
 */
public class JOffLineBackupPanel extends JPanel
{
	protected BackupSet backupSet = null;
	boolean offline = false;
	SettingListenerList obSettingEvent = new SettingListenerList();
	protected JCheckBox jOfflineCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("OFFLINE_BACKUP"));

	public JOffLineBackupPanel()
	{
		super(new BorderLayout());
		setOpaque(false);
		jOfflineCheckBox.setOpaque(false);
		add(jOfflineCheckBox, BorderLayout.NORTH);
		jOfflineCheckBox.addItemListener(new OfflineCheckListener(this));
	}

	static void updateOffline(JOffLineBackupPanel panel, boolean enabled)
	{
		panel.offline = enabled;
	}

	public void addSettingListener(SettingChangeListener listener)
	{
		obSettingEvent.addListener(listener);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		jOfflineCheckBox.setSelected(set != null && set.isOfflineBackupEnabled());
		offline = jOfflineCheckBox.isSelected();
	}

	public boolean isOfflineBackupSelected()
	{
		return offline;
	}

	public void applyChanges()
	{
		if (backupSet != null)
			backupSet.setOfflineBackupEnabled(offline);
	}
}
