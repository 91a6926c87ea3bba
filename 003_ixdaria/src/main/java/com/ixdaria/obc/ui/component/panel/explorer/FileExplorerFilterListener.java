/*
 * Passes item selections to the explorer's filter handler, only while its eventsEnabled flag is
 * set. A state change of 1 is ItemEvent.SELECTED, so deselections are ignored.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FileExplorerFilterListener implements ItemListener
{
	private final JFileExplorer explorer;

	FileExplorerFilterListener(JFileExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == 1 && explorer.eventsEnabled)
		{
			explorer.handleFilterEvent(e);
		}
	}
}
