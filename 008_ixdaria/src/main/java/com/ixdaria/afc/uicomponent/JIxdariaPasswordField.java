/*
 * A text input whose inner field is a JPasswordField, so typed characters are masked on screen.
 */
package com.ixdaria.afc.uicomponent;

import javax.swing.JPasswordField;

/**
 * A password input.
 */
public class JIxdariaPasswordField extends JIxdariaTextField
{
	public JIxdariaPasswordField()
	{
		this(true);
	}

	public JIxdariaPasswordField(boolean editable)
	{
		super(new JPasswordField(), editable);
	}

	public String getPasswordText()
	{
		// The cast holds because the constructors always pass a JPasswordField to the superclass,
		// which stores it as component.
		return new String(((JPasswordField) component).getPassword());
	}

	public void setPasswordText(String text)
	{
		setInputText(text);
	}
}
