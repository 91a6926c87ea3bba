/*
 * Relays decrypt-search events to a JDecryptSearchExplorer. It shows result batches that arrive as
 * an ArrayList, ignores other payloads, and resets the search controls when the search finishes.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.DecryptEventAdapter;

import java.util.ArrayList;

class SearchExplorerListener extends DecryptEventAdapter
{
	private final JDecryptSearchExplorer explorer;

	SearchExplorerListener(JDecryptSearchExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void onResults(ObjectEvent event)
	{
		Object o = event.getPayload();
		if (o instanceof ArrayList)
		{
			ArrayList list = (ArrayList) o;
			explorer.showResults(list);
		}
	}

	public void onFinished(ObjectEvent event)
	{
		explorer.jStopButton.setEnabled(false);
		explorer.jSearchButton.setEnabled(true);
		com.ixdaria.obc.ui.FunctionAreaAccess.applyReadAccess(explorer, true);
		explorer.jSearchProgressBar.setIndeterminate(false);
		explorer.jSearchProgressBar.setValue(0);
		// Clearing the task last marks that no search is running.
		explorer.searchTask = null;
	}
}
