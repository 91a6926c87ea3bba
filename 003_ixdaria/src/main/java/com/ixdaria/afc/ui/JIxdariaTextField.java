/*
 * A text field with a 3-pixel TextFieldBorder and a TextFieldHoverListener, both given this field.
 * The outline colour is picked again from mouseOver on each no-argument repaint.
 */
package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * Text field with a thin outline that darkens while the mouse is over it.
 */
public class JIxdariaTextField extends JTextField
{
	protected Color normalBorderColor = ColorUtil.parseColor("A5ACB2");
	protected Color hoverBorderColor = ColorUtil.parseColor("5C97C8");
	Color borderColor = normalBorderColor;
	Color disabledBorderColor = ColorUtil.parseColor("C9C9C9");
	/**
	 * Read by repaint to choose between the hover colour and the normal colour; it starts false.
	 */
	boolean mouseOver = false;

	public JIxdariaTextField()
	{
		this("");
	}

	public JIxdariaTextField(String text)
	{
		super(text);
		setBorder(new TextFieldBorder(this, 3, 3, 3, 3));
		addMouseListener(new TextFieldHoverListener(this));
	}

	/**
	 * Only this no-argument repaint resets borderColor; the other repaint overloads leave it as it
	 * is.
	 */
	public void repaint()
	{
		borderColor = (mouseOver ? hoverBorderColor : normalBorderColor);
		super.repaint();
	}
}
