/*
 * Calls the key request dialog's static keyChanged after each insertion into or removal from the
 * watched document, so the dialog sees every edit of the text as it happens.
 */
package com.ixdaria.obc.ui.window;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class KeyRequestDocumentListener implements DocumentListener
{
	private final JEncryptingKeyRequestDialog dialog;
	
	KeyRequestDocumentListener(JEncryptingKeyRequestDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void insertUpdate(DocumentEvent e)
    {
		JEncryptingKeyRequestDialog.keyChanged(dialog);
    }

	public void removeUpdate(DocumentEvent e)
    {
		JEncryptingKeyRequestDialog.keyChanged(dialog);
    }
	
	public void changedUpdate(DocumentEvent e)
    {
		// Nothing to do for plain text
    }

}
