package com.ixdaria.afc.ui;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;

/**
 * Password field with a thin outline that darkens while the mouse is over it. Subclasses hear
 * every change of the text through passwordChanged while notifyChanges is set.
 */
public class JIxdariaPasswordField extends JPasswordField
{
	protected Color normalBorderColor = ColorUtil.parseColor("A5ACB2");
	protected Color hoverBorderColor = ColorUtil.parseColor("5C97C8");
	Color borderColor = normalBorderColor;
	Color disabledBorderColor = ColorUtil.parseColor("C9C9C9");
	boolean notifyChanges = true;

	public JIxdariaPasswordField()
	{
		super();
		setBorder(new PasswordFieldBorder(this, 3, 3, 3, 3));
		addMouseListener(new PasswordHoverListener(this));
		addFocusListener(new PasswordFocusListener(this));
		getDocument().addDocumentListener(new PasswordDocumentListener(this));
	}

	public String getPasswordText()
	{
		return new String(getPassword());
	}

	/**
	 * Sets the text without reporting it as a change.
	 */
	public void setPasswordText(String text)
	{
		notifyChanges = false;
		setText(text);
		notifyChanges = true;
	}

	protected void passwordChanged(DocumentEvent e)
	{
	}

	protected void focusGained(FocusEvent e)
	{
		selectAll();
	}

	protected void focusLost(FocusEvent e)
	{
	}

	protected void handleMouseEntered(MouseEvent e)
	{
		if (isEnabled())
		{
			borderColor = hoverBorderColor;
			repaint();
		}
	}

	protected void handleMouseExited(MouseEvent e)
	{
		if (isEnabled())
		{
			borderColor = normalBorderColor;
			repaint();
		}
	}
}
