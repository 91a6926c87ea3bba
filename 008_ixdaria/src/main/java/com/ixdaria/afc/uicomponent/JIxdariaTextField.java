/*
 * Wraps a text field in a transparent BorderLayout panel and forwards the field's focus events to
 * overridable hooks, which by default select all text on focus gain. Subclasses can hand in their
 * own field, as the password input does, and text is read and written through the panel.
 */
package com.ixdaria.afc.uicomponent;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * A text input: a text field in a panel, with hooks for focus changes.
 */
public class JIxdariaTextField extends JPanel
{
	/**
	 * The field the user actually edits; subclasses cast it back to the kind they passed in.
	 */
	protected final JTextField component;

	public JIxdariaTextField()
	{
		this(true);
	}

	public JIxdariaTextField(boolean editable)
	{
		this(new JTextField(), editable);
	}

	protected JIxdariaTextField(JTextField field, boolean editable)
	{
		super(new BorderLayout());
		setOpaque(false);
		component = field;
		component.setEditable(editable);
		add(component, BorderLayout.CENTER);
		// Focus lands on the inner field, not on the panel, so the listener sits on the field and
		// calls the hooks.
		component.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				onFocusGained(e);
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				onFocusLost(e);
			}
		});
	}

	protected void onFocusGained(FocusEvent e)
	{
		component.selectAll();
	}

	protected void onFocusLost(FocusEvent e)
	{
	}

	public String getInputText()
	{
		return component.getText();
	}

	public void setInputText(String text)
	{
		// Null is stored as empty text.
		component.setText(text == null ? "" : text);
	}

	public void addDocumentListener(DocumentListener l)
	{
		component.getDocument().addDocumentListener(l);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Swing does not pass a panel's enabled state to its children, so the field is set too.
		component.setEnabled(enabled);
	}
}
