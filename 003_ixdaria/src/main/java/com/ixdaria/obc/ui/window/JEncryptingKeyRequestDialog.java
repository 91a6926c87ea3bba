package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Asks for an encrypting key. OK is offered once a key is typed; the key is read back with
 * getKey, null when cancelled.
 */
public class JEncryptingKeyRequestDialog extends JBasicCtrlDialog
{
	protected String key = null;
	protected JTextArea jMessageArea = new JTextArea();
	protected JPanel jKeyPanel = new JPanel(new BorderLayout(8, 0));
	protected JIxdariaLabel jKeyLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("ENCRYPTION_KEY") + " :");
	protected JIxdariaPasswordField jKeyField = new JIxdariaPasswordField();

	public JEncryptingKeyRequestDialog(Frame owner, String message)
	{
		super(owner);
		init(message);
	}

	public JEncryptingKeyRequestDialog(Dialog owner, String message)
	{
		super(owner);
		init(message);
	}

	private void init(String message)
	{
		setTitle(ObcUiResources.resources.getMessage("ENCRYPTION_KEY"));
		jMessageArea.setText(message == null ? "" : message);
		jMessageArea.setEditable(false);
		jMessageArea.setOpaque(false);
		jMessageArea.setLineWrap(true);
		jMessageArea.setWrapStyleWord(true);
		jKeyPanel.setOpaque(false);
		jKeyPanel.add(jKeyLabel, BorderLayout.WEST);
		jKeyPanel.add(jKeyField, BorderLayout.CENTER);
		getContentPanel().add(jMessageArea, BorderLayout.NORTH);
		getContentPanel().add(jKeyPanel, BorderLayout.CENTER);
		jKeyField.getDocument().addDocumentListener(new KeyRequestDocumentListener(this));
		jOKButton.setEnabled(false);
		minimumSize = new Dimension(380, 150);
	}

	static void keyChanged(JEncryptingKeyRequestDialog dialog)
	{
		dialog.jOKButton.setEnabled(dialog.jKeyField.getPassword().length > 0);
	}

	public String getKey()
	{
		return key;
	}

	protected void onOk()
	{
		key = jKeyField.getPasswordText();
		hideDialog();
	}

	protected void onCancel()
	{
		key = null;
		hideDialog();
	}
}
