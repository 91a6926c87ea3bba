/*
 * Reloads the backup log dialog's logs and then redraws its table when an item is selected.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupLogReloadListener implements ItemListener {

	private final JBackupLogDialog dialog;

	BackupLogReloadListener(JBackupLogDialog dialog) {
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent ie) {
		// Ignores deselection and events arriving before the dialog is loaded.
		if (ie.getStateChange() != ItemEvent.SELECTED || !this.dialog.loaded) {
			return;
		}
		// Reload runs first so the table refresh shows the newly loaded logs.
		this.dialog.reloadLogs();
		this.dialog.refreshLogTable();
	}
}
