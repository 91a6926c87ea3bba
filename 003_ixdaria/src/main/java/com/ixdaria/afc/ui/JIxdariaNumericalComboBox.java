package com.ixdaria.afc.ui;

import java.awt.Component;

/**
 * Editable combo box that takes digits only.
 */
public class JIxdariaNumericalComboBox extends JIxdariaComboBox
{
	public JIxdariaNumericalComboBox(Object[] items)
	{
		super(items);
		setEditable(true);
		Component editor = getEditor().getEditorComponent();
		editor.addKeyListener(new NumericKeyAdapter(this));
	}

	/**
	 * The number entered or picked, or -1 when there is none.
	 */
	public int getNumber()
	{
		Object item = getEditor().getItem();
		try
		{
			return Integer.parseInt(String.valueOf(item).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
