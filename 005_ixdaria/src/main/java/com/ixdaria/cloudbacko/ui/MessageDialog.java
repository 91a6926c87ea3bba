package com.ixdaria.cloudbacko.ui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows a message to the user; the type is a JOptionPane message type (0 error, 1 information,
 * 2 warning).
 */
public class MessageDialog
{
	public static void showDialog(Component parent, String title, int type, String message)
	{
		JOptionPane.showMessageDialog(parent, message, title, type);
	}

	/** With wait false the dialog is shown later and the call returns at once. */
	public static void showMessage(Component parent, int type, String message, boolean wait)
	{
		Runnable show = () -> JOptionPane.showMessageDialog(parent, message, "", type);
		if (wait)
			show.run();
		else
			SwingUtilities.invokeLater(show);
	}
}
