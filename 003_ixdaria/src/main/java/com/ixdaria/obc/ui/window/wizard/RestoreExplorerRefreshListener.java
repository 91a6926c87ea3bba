/*
 * Calls refresh on the bound restore dialog for every event the explorer reports.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.ui.component.panel.explorer.ExplorerListenerAdapter;

class RestoreExplorerRefreshListener extends ExplorerListenerAdapter
{
	private final JRestoreWizardDialog dialog;

	RestoreExplorerRefreshListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onEvent()
	{
		dialog.refresh();
	}
}
