/*
 * Passes a check box's state to the backup panel's updateOffline, true only for SELECTED, and then
 * tells the panel's setting listeners.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OfflineCheckListener implements ItemListener
{
	private final JOffLineBackupPanel settingPanel;

	OfflineCheckListener(JOffLineBackupPanel owner)
	{
		this.settingPanel = owner;
	}

	public void itemStateChanged(ItemEvent event)
	{
		if(event.getStateChange() == ItemEvent.SELECTED)
			JOffLineBackupPanel.updateOffline(settingPanel, true);
		else
			JOffLineBackupPanel.updateOffline(settingPanel, false);

		// Runs after updateOffline, for both states.
		settingPanel.obSettingEvent.notifyListeners();
	} // itemStateChanged()
} // OfflineCheckListener
