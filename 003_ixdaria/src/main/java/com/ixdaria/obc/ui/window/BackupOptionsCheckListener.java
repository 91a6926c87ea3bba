/*
 * Forwards every item state change to the backup options dialog's static updateCheckState, passing
 * true when the item became selected and false otherwise.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupOptionsCheckListener implements ItemListener
{
	private final JBackupOptionsDialog dialog;

	BackupOptionsCheckListener(JBackupOptionsDialog dialog)
	{
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent iEvent)
	{
		JBackupOptionsDialog.updateCheckState(dialog, ItemEvent.SELECTED == iEvent.getStateChange());
	}
}
