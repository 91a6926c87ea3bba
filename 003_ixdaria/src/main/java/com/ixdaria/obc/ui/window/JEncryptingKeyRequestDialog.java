package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.PromptInput;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Asks for an encrypting key. OK is offered once a key is typed; the key is read back with
 * getKey, null when cancelled. A restore or decryption job asks through it when a file's key is
 * wrong (select, getSelection, getPrompt).
 */
public class JEncryptingKeyRequestDialog extends JBasicCtrlDialog implements PromptInput
{
	/**
	 * The answer a job takes as "no key": the file is skipped.
	 */
	public static final String SKIP_TYPE = "EncryptingKeyRequestDialogController.SKIP_TYPE";

	protected String key = null;

	/**
	 * The choice made after a wrong key: 1 enter a key, 2 skip the file, 3 skip all such files,
	 * 0 cancel.
	 */
	protected int selection = 1;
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

	/**
	 * Tells the user the key did not fit and asks what to do.
	 */
	public void select(String message, String details)
	{
		Object[] options = {
			ObcUiResources.resources.getMessage("YES"), ObcUiResources.resources.getMessage("SKIP"),
			ObcUiResources.resources.getMessage("SKIP_TO_ALL"), ObcUiResources.resources.getMessage("CANCEL") };
		int choice = JOptionPane.showOptionDialog(getOwner(), message + (details == null ? "" : "\n" + details),
			getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		selection = (choice == 0 ? 1 : choice == 1 ? 2 : choice == 2 ? 3 : 0);
	}

	public int getSelection()
	{
		return selection;
	}

	/**
	 * The key typed, when the user chose to enter one; otherwise SKIP_TYPE.
	 */
	public String getPrompt()
	{
		if (selection != 1)
			return SKIP_TYPE;
		jKeyField.setPasswordText("");
		setVisible(true);
		return (key == null || "".equals(key) ? SKIP_TYPE : key);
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
