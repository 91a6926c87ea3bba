/*
 * Calls JVMwareHypervisorLoginDialog.onLoginFieldChanged with its dialog whenever text is inserted
 * into or removed from a watched document.
 */
package com.ixdaria.obc.ui.window;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class VMwareLoginDocumentListener implements DocumentListener {

	private final JVMwareHypervisorLoginDialog dialog;

	VMwareLoginDocumentListener(JVMwareHypervisorLoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		JVMwareHypervisorLoginDialog.onLoginFieldChanged(dialog);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		JVMwareHypervisorLoginDialog.onLoginFieldChanged(dialog);
	}

	/**
	 * Attribute changes leave the text as it is, so they are not forwarded.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// unused
	}
}
