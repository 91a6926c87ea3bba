/*
 * Passes the selected state of an item event to updateResolveLink on the restore options dialog,
 * but only while its resolve-link checkbox is visible.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreOptionsItemListener implements ItemListener {

	private final JRestoreOptionsDialog dialog;

	RestoreOptionsItemListener(JRestoreOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		if (dialog.jResolveLinkCheckBox.isVisible()) {
			// SELECTED maps to true and any other state change to false.
			this.dialog.updateResolveLink(ie.getStateChange() == ItemEvent.SELECTED);
		}
	}
}
