/*
 * Forwards each mouse click to the explorer's static handleMouseClick, but only while the
 * explorer's eventsEnabled flag is set.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FileExplorerMouseListener extends MouseAdapter
{
	private final JFileExplorer explorer;

	FileExplorerMouseListener(JFileExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void mouseClicked(MouseEvent e)
	{
		if (explorer.eventsEnabled)
		{
			JFileExplorer.handleMouseClick(explorer, e);
		}
	}
}
