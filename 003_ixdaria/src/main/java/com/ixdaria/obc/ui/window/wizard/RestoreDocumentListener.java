/*
 * Sends each text insertion, with its event, to JRestoreWizardDialog.onDocumentInserted for the
 * bound dialog. Removals and attribute changes do nothing.
 */
package com.ixdaria.obc.ui.window.wizard;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RestoreDocumentListener implements DocumentListener
{

	private final JRestoreWizardDialog dialog;

	RestoreDocumentListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void insertUpdate(DocumentEvent e)
	{
		JRestoreWizardDialog.onDocumentInserted(dialog, e);
	}

	public void removeUpdate(DocumentEvent e)
	{
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

}
