package com.ixdaria.afc.util;

import java.awt.event.KeyEvent;

/** Drops typed characters that a field does not take. */
public class KeyEventFilter
{
	/** Lets digits and editing keys through; any other typed character is consumed. */
	public static void acceptDigitsOnly(KeyEvent evt)
	{
		char c = evt.getKeyChar();
		if (!Character.isDigit(c) && !Character.isISOControl(c))
			evt.consume();
	}

	/**
	 * Lets through what a contact field takes (letters, digits, space and . , - _ @ + ' ( ));
	 * other typed characters are consumed.
	 */
	public static void filter(KeyEvent evt)
	{
		char c = evt.getKeyChar();
		if (Character.isLetterOrDigit(c) || Character.isISOControl(c) || " .,-_@+'()".indexOf(c) >= 0)
			return;
		evt.consume();
	}
}
