package com.ixdaria.cloudbacko.uicomponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A message shown over a wizard page (its owner), asking the user to confirm when so told.
 */
public class JBasicConfirmPanel extends JPanel
{
	private final Object owner;
	private final JLabel messageLabel = new JLabel();
	private boolean confirmed = false;

	public JBasicConfirmPanel(Object owner)
	{
		super(new BorderLayout());
		this.owner = owner;
		add(messageLabel, BorderLayout.CENTER);
	}

	public void setSectionColor(Color color)
	{
		messageLabel.setForeground(color);
	}

	/**
	 * Shows the message (of a JOptionPane message type) and waits for the user; with ask, the user
	 * confirms or declines, else only acknowledges.
	 */
	public void showMessage(int messageType, String message, boolean ask)
	{
		messageLabel.setText(message);
		int answer = JOptionPane.showConfirmDialog(owner instanceof Component ? (Component) owner : null, this, null,
			ask ? JOptionPane.YES_NO_OPTION : JOptionPane.DEFAULT_OPTION, messageType);
		confirmed = answer == JOptionPane.YES_OPTION;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}
}
