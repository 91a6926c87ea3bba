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

	/**
	 * Only insertions notify the dialog; removals and attribute changes are ignored entirely.
	 */
	public void insertUpdate(DocumentEvent documentevent)
	{
		JDecryptFilesWizardDialog.handleTextInserted(dialog);
	}

	public void removeUpdate(DocumentEvent documentevent)
	{
	}

	public void changedUpdate(DocumentEvent documentevent)
	{
	}

}
