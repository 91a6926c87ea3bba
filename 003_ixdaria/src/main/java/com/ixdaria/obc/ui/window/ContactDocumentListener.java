/*
 * Routes every document change, whether an insert, a removal or an attribute change, to the
 * contact dialog's static contentChanged, so each kind of edit reaches the dialog.
 */
package com.ixdaria.obc.ui.window;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ContactDocumentListener implements DocumentListener
{
	private final JContactDialog dialog;
	
	ContactDocumentListener(JContactDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void insertUpdate(DocumentEvent e)
    {
		JContactDialog.contentChanged(dialog);
    }

	public void removeUpdate(DocumentEvent e)
    {
		JContactDialog.contentChanged(dialog);
    }

	public void changedUpdate(DocumentEvent e)
    {
		JContactDialog.contentChanged(dialog);
    }

}
