/*
 * Passes each text insertion in the watched document to the static
 * JDecryptFilesWizardDialog.handleTextInserted, along with the bound dialog. Removals and
 * attribute changes do nothing.
 */
package com.ixdaria.obc.ui.window.wizard;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DecryptFilesDocumentListener implements DocumentListener
{
	private final JDecryptFilesWizardDialog dialog;

	DecryptFilesDocumentListener(JDecryptFilesWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void insertUpdate(DocumentEvent e)
	{
		JDecryptFilesWizardDialog.handleTextInserted(dialog);
	}

	public void removeUpdate(DocumentEvent e)
	{
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

}
