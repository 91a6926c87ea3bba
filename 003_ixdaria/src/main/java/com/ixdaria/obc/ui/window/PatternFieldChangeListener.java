/*
 * Forwards every text insertion or removal in the watched document to the owning JPatternDialog's
 * onPatternChanged. Attribute-only changes arrive through changedUpdate and trigger nothing.
 */
package com.ixdaria.obc.ui.window;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PatternFieldChangeListener implements DocumentListener
{
	private final JPatternDialog dialog;

	PatternFieldChangeListener(JPatternDialog dialog)
	{
		this.dialog = dialog;
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	public void insertUpdate(DocumentEvent e)
	{
		this.dialog.onPatternChanged();
	}

	public void removeUpdate(DocumentEvent e)
	{
		this.dialog.onPatternChanged();
	}
}
