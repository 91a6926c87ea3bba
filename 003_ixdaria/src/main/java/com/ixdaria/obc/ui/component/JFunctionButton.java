package com.ixdaria.obc.ui.component;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button of a function area; a subclass gives its action in onAction.
 */
public class JFunctionButton extends JButton
{
	public JFunctionButton(String text)
	{
		this(text, null);
	}

	public JFunctionButton(String text, Icon icon)
	{
		super(text, icon);
		setFocusPainted(false);
		addActionListener(new FunctionButtonActionListener(this));
	}

	void handleAction(ActionEvent e)
	{
		if (isEnabled())
			onAction();
	}

	protected void onAction()
	{
	}
}
