/*
 * Asks for the crypto settings of a backup set through an editor panel chosen by product edition.
 * showDialog builds the dialog over a Dialog or Frame parent, shows it and hands back the result
 * field, which onOk fills from the editor and onCancel clears. A settings error raised by the
 * editor keeps the dialog open with the message shown, so the caller only gets settings the editor
 * accepted.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.JACBEncryptionEditor;
import com.ixdaria.obc.ui.component.panel.editor.JEncryptionEditor;
import com.ixdaria.obc.ui.component.panel.editor.JOBMEncryptionEditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JTextArea;

/**
 * Asks how a backup set without encryption settings is to be encrypted. OK gives the settings;
 * cancelling gives none.
 */
public class JEncryptionDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	protected boolean isRestore;
	protected CryptoSettings result = null;
	protected JTextArea jMessageArea = new JTextArea();
	/**
	 * The OBM editor is used when the context reports the OBM edition, otherwise the ACB editor;
	 * the cast gives both branches of the conditional one type.
	 */
	protected JEncryptionEditor jEncryptionEditor = (ObcUiContext.isObmEdition() ? (JEncryptionEditor) new JOBMEncryptionEditor() : new JACBEncryptionEditor());

	public JEncryptionDialog(Frame owner, BackupSet set, boolean isRestore)
	{
		super(owner);
		init(set, isRestore);
	}

	public JEncryptionDialog(Dialog owner, BackupSet set, boolean isRestore)
	{
		super(owner);
		init(set, isRestore);
	}

	private void init(BackupSet set, boolean isRestore)
	{
		this.backupSet = set;
		this.isRestore = isRestore;
		setTitle(ObcUiResources.resources.getMessage("ENCRYPTION_SETTING"));
		jMessageArea.setText(BackupSetUtil.getSetDisplayName(set));
		jMessageArea.setEditable(false);
		jMessageArea.setOpaque(false);
		// The listener wired here leads to changed and enabledChanged, which turn the OK button
		// on.
		jEncryptionEditor.addEditorListener(new EncryptionDialogEditorListener(this));
		// Starts the editor with no settings, since the set has none to show.
		jEncryptionEditor.setCryptoSettings(null);
		getContentPanel().add(jMessageArea, BorderLayout.NORTH);
		getContentPanel().add(jEncryptionEditor, BorderLayout.CENTER);
		minimumSize = new Dimension(420, 260);
	}

	/**
	 * Shows the dialog over the parent and returns the settings chosen, or null when cancelled.
	 */
	public static CryptoSettings showDialog(Window parent, BackupSet set, boolean isRestore)
	{
		// Any parent that is not a Dialog is cast to Frame.
		JEncryptionDialog dlg = (parent instanceof Dialog ? new JEncryptionDialog((Dialog) parent, set, isRestore) : new JEncryptionDialog((Frame) parent, set, isRestore));
		dlg.setVisible(true);
		// Read once setVisible returns; it stays null unless onOk got settings from the editor.
		return dlg.result;
	}

	static void changed(JEncryptionDialog dialog)
	{
		dialog.jOKButton.setEnabled(true);
	}

	static void enabledChanged(JEncryptionDialog dialog, boolean enabled)
	{
		dialog.jOKButton.setEnabled(true);
	}

	protected void onOk()
	{
		try
		{
			// The editor throws on input it cannot turn into settings; result then keeps its old
			// value.
			result = jEncryptionEditor.getCryptoSettings();
		}
		catch (Exception e)
		{
			// Code 0 shows the error with the information icon; returning skips super.onOk, so the
			// dialog stays open for another try.
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		super.onOk();
	}

	protected void onCancel()
	{
		result = null;
		super.onCancel();
	}
}
