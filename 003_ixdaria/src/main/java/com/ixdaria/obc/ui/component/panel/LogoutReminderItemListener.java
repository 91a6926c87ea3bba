/*
 * Fires the panel's logout-reminder action list on every item change, whether the item was
 * selected or deselected.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LogoutReminderItemListener implements ItemListener
{
	private final JLogoutReminderPanel panel;
	
	LogoutReminderItemListener(JLogoutReminderPanel panel)
	{
	    this.panel = panel;
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		panel.lrSettingEvent.fireAction();
	}

}
