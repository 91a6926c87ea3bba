/*
 * Forwards insertions and removals in a password field's document to the field's passwordChanged
 * method, but only while the field's notifyChanges flag is set. Attribute changes are ignored.
 */
package com.ixdaria.afc.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PasswordDocumentListener 
	implements DocumentListener
{
	private final JIxdariaPasswordField passwordField;
	
	PasswordDocumentListener(JIxdariaPasswordField passwordField)
	{
		this.passwordField = passwordField;
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		// changes are passed on only while notification is on
		if(!passwordField.notifyChanges)
			return;

		passwordField.passwordChanged(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		if(!passwordField.notifyChanges)
			return;
		passwordField.passwordChanged(e);
	}

	public void changedUpdate(DocumentEvent e)
	{
	}
}
