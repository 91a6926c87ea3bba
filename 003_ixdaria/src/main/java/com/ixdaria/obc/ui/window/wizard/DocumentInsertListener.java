/*
 * Forwards only text insertions in a Swing document to the restore wizard dialog's static handler,
 * passing the dialog it was built for; removals and attribute changes are ignored.
 */
package com.ixdaria.obc.ui.window.wizard;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentInsertListener implements DocumentListener
{
	private final JRestoreWizardDialog dialog;
	
	DocumentInsertListener(JRestoreWizardDialog dialog)
	{
		super();
		this.dialog = dialog;
	}
	
	public void insertUpdate(DocumentEvent evt)
	{
		JRestoreWizardDialog.handleDocumentInsert(dialog, evt);
	}

	public void removeUpdate(DocumentEvent evt)
	{}

	public void changedUpdate(DocumentEvent evt)
	{}
}
