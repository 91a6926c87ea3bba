/*
 * Passes item selections to the explorer's item handler, only while eventsEnabled is set. State
 * change 1 is ItemEvent.SELECTED, so deselections are dropped.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FileExplorerItemListener implements ItemListener
{
	private final JFileExplorer explorer;

	FileExplorerItemListener(JFileExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == 1 && explorer.eventsEnabled)
		{
			explorer.handleItemEvent(e);
		}
	}
}
