/*
 * Forwards item events to JUserProfileDialog.handleItemStateChange with its dialog, but drops them
 * while the dialog's initialized flag is false.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UserProfileItemListener implements ItemListener {

	private final JUserProfileDialog dialog;

	UserProfileItemListener(JUserProfileDialog dialog) {
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent ie) {
		if (!this.dialog.initialized) {
			return;
		}
		JUserProfileDialog.handleItemStateChange(this.dialog, ie);
	}

}
