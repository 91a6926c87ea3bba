package com.ixdaria.obc.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Dialog button with a text and an icon. Given as (text, icon) the icon stands right of the text,
 * as (icon, text) left of it. A press runs buttonClicked, which by default runs onAction.
 */
public class JTextIconButton extends JButton
{
	public JTextIconButton(String text, Icon icon)
	{
		super(text, icon);
		setHorizontalTextPosition(SwingConstants.LEFT);
		init();
	}

	public JTextIconButton(Icon icon, String text)
	{
		super(text, icon);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		init();
	}

	public JTextIconButton(String text)
	{
		this(text, (Icon) null);
	}

	private void init()
	{
		setOpaque(false);
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonClicked(e);
			}
		});
	}

	protected void buttonClicked(ActionEvent e)
	{
		onAction();
	}

	protected void onAction()
	{
	}
}
