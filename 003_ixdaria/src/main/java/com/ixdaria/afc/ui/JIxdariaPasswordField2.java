package com.ixdaria.afc.ui;

import javax.swing.JPasswordField;
import javax.swing.text.AbstractDocument;

/**
 * Password field that drops the characters a subclass does not accept as they are typed or
 * pasted, and hears every change of the text.
 */
public class JIxdariaPasswordField2 extends JPasswordField
{
	public JIxdariaPasswordField2()
	{
		super();
		((AbstractDocument) getDocument()).setDocumentFilter(new PasswordDocumentFilter(this));
	}

	/**
	 * The text as it may be entered; all of it by default, without line breaks.
	 */
	protected String filterText(String text)
	{
		if (text == null)
			return null;
		return text.replace("\r", "").replace("\n", "");
	}

	protected void onTextInserted(int offset, String text)
	{
	}

	protected void onTextRemoved(int offset, int length)
	{
	}

	protected void onTextReplaced(int offset, int length, String text)
	{
	}
}
