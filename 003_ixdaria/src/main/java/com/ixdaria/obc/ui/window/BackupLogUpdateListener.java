/*
 * Refreshes the backup log dialog's table when an item is selected.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupLogUpdateListener implements ItemListener {

	private final JBackupLogDialog dialog;

	BackupLogUpdateListener(JBackupLogDialog dialog) {
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent ie) {
		// Deselection events, and any event while the dialog's loaded flag is still false, are
		// dropped.
		if (ie.getStateChange() != ItemEvent.SELECTED || !this.dialog.loaded) {
			return;
		}
		this.dialog.refreshLogTable();
	}
}
