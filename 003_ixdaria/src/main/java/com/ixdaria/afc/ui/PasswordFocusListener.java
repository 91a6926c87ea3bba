/*
 * Passes focus gained and focus lost events straight to the password field's own focusGained and
 * focusLost methods.
 */
package com.ixdaria.afc.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PasswordFocusListener 
	extends FocusAdapter
{
	private final JIxdariaPasswordField passwordField;
	
	PasswordFocusListener(JIxdariaPasswordField passwordField)
	{
		super();
		this.passwordField = passwordField;
	}
	
	public void focusGained(FocusEvent e)
	{
		passwordField.focusGained(e);
	}

	public void focusLost(FocusEvent e)
	{
		passwordField.focusLost(e);
	}
}
