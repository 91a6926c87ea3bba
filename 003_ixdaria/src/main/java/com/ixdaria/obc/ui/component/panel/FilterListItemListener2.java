/*
 * Passes item changes in the filter list panel to its static handler, but only while the panel's
 * eventsEnabled flag is set.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterListItemListener2 implements ItemListener
{
	private final JFilterListPanel panel;
	
	FilterListItemListener2(JFilterListPanel panel)
	{
		this.panel = panel;
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		if (panel.eventsEnabled)
		{
	        JFilterListPanel.filterItemStateChanged(panel, e);
		}
	}

}
