/*
 * Forwards monthly-day item changes to the panel's static handler, skipping them while the panel's
 * eventsEnabled flag is off.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MonthlyDayItemListener implements ItemListener
{
	private final JMonthlyDayPanel panel;
	
	MonthlyDayItemListener(JMonthlyDayPanel panel)
	{
		this.panel = panel;
	}
	
	
	public void itemStateChanged(ItemEvent e)
	{
		if (!panel.eventsEnabled) return;
		JMonthlyDayPanel.monthlyDayItemStateChanged(panel, e);
	}
}
