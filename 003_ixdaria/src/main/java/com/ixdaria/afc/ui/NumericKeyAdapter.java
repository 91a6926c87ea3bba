/*
 * Filters typed keys for a numerical combo box by passing each key-typed event to
 * KeyEventFilter.acceptDigitsOnly.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.KeyEventFilter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NumericKeyAdapter extends KeyAdapter
{
	private final JIxdariaNumericalComboBox comboBox;

	NumericKeyAdapter(JIxdariaNumericalComboBox comboBox)
	{
		super();
		this.comboBox = comboBox;
	}

	public void keyTyped(KeyEvent evt)
	{
		KeyEventFilter.acceptDigitsOnly(evt);
	}
}
