/*
 * Builds a form with a source folder, a path to decrypt within it, an encrypting key, a target
 * folder and a permissions box; Browse buttons fill the two folder fields. On OK it checks the
 * source and target, then finds the backup set from the source folder's parent and name. It builds
 * a decrypt set holding one file entry for the typed path, creates a restore context and a
 * progress window for it, and starts the decryption through ActionHandler. If the start call
 * returns without error, the progress window is shown and the base OK handling follows. Any
 * Throwable instead shows its message and keeps the form open.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.DecryptListCmd;
import com.ixdaria.obc.FileBackupOptions;
import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.RestoreDestination;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JBasicCtrlDialog;
import com.ixdaria.obc.ui.window.JEncryptingKeyRequestDialog;
import com.ixdaria.obc.ui.window.JDecryptProgressDialog;
import com.ixdaria.obc.ui.window.JMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Decrypts a local copy of a backup set: its folder, the path to decrypt in it, the encrypting key
 * and the folder to decrypt to. Finish starts the decryption and shows its progress.
 */
public class JDecryptLocalCopyWizardDialog extends JBasicCtrlDialog
{
	protected JPanel jFieldPanel = new JPanel(new GridBagLayout());
	protected JIxdariaTextField jSourceTextField = new JIxdariaTextField();
	protected JIxdariaTextField jFromTextField = new JIxdariaTextField();
	protected JIxdariaPasswordField jKeyField = new JIxdariaPasswordField();
	protected JIxdariaTextField jTargetTextField = new JIxdariaTextField();
	/**
	 * Has no label of its own; it sits in the field column of grid row 4, and its state becomes
	 * the decrypt set's enabled flag.
	 */
	JCheckBox jPermissionCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("RESTORE_FILE_PERMISSION"));

	/**
	 * The progress window of the last decryption started here.
	 */
	protected JDecryptProgressDialog progressDialog = null;

	public JDecryptLocalCopyWizardDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("DECRYPT_LOCAL_COPY_WIZARD"));
		jOKButton.setText(ObcUiResources.resources.getMessage("DECRYPT"));
		jFieldPanel.setOpaque(false);
		jPermissionCheckBox.setOpaque(false);
		// Source and target get a Browse button beside them through folderField; the path and key
		// rows are plain fields.
		addRow(0, "SOURCE", folderField(jSourceTextField));
		addRow(1, "DECRYPT_FROM", jFromTextField);
		addRow(2, "ENCRYPTION_KEY", jKeyField);
		addRow(3, "DECRYPT_TO", folderField(jTargetTextField));
		jFieldPanel.add(jPermissionCheckBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		getContentPanel().add(jFieldPanel, BorderLayout.NORTH);
		minimumSize = new Dimension(560, 260);
	}

	/**
	 * The field is final so the anonymous button can pass it to browse, which fills that same
	 * field.
	 */
	private JPanel folderField(final JIxdariaTextField field)
	{
		JPanel panel = new JPanel(new BorderLayout(4, 0));
		panel.setOpaque(false);
		panel.add(field, BorderLayout.CENTER);
		panel.add(new JTextIconButton(ObcUiResources.resources.getMessage("BROWSE"))
		{
			protected void onAction()
			{
				browse(field);
			}
		}, BorderLayout.EAST);
		return panel;
	}

	private void addRow(int row, String key, java.awt.Component field)
	{
		jFieldPanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jFieldPanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	protected void browse(JIxdariaTextField field)
	{
		JFileChooser chooser = new JFileChooser();
		// Only folders can be picked, and the field changes only when the user approves;
		// cancelling leaves the text as it was.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			field.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	/**
	 * Fills the fields, as typed by the user.
	 */
	public void setFields(String source, String from, String key, String target)
	{
		jSourceTextField.setText(source);
		jFromTextField.setText(from);
		jKeyField.setPasswordText(key);
		jTargetTextField.setText(target);
	}

	public JDecryptProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	protected void onOk()
	{
		String source = jSourceTextField.getText().trim();
		String from = jFromTextField.getText().trim();
		String target = jTargetTextField.getText().trim();
		File sourceDir = new File(source);
		// The source must be an existing folder with a parent, because the parent and the folder
		// name are passed separately to find the backup set. A root folder has no parent and is
		// refused, as is an empty field.
		if ("".equals(source) || !sourceDir.isDirectory() || sourceDir.getParent() == null)
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("WRONG_SOURCE_LOCATION"), 0).setVisible(true);
			return;
		}
		// The target is only checked here for being non-blank; no existence check is made at this
		// point.
		if ("".equals(target))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("INVALID_RESTORE_LOCATION"), 0).setVisible(true);
			return;
		}
		// Busy state brackets the setup and start; it is ended before the error message on
		// failure, or before the progress window is shown on success.
		beginBusy();
		try
		{
			// For source /data/copy/set1 this searches /data/copy for a set named set1.
			BackupSetEntry entry = DecryptListCmd.findBackupSet(ObcUiContext.getContext(), sourceDir.getParent(), sourceDir.getName());
			FileDecryptSet decryptSet = new FileDecryptSet(ObcUiContext.getContext(), entry);
			// The date filter is the current time, formatted by DebugUtil.
			decryptSet.setDateFilter(DebugUtil.formatDate(System.currentTimeMillis()));
			RestoreFile file = new RestoreFile();
			// an empty path decrypts the whole set, as the command-line decrypt does
			file.setFullPath(from);
			file.setInBackupJob("1970-01-01-00-00-00");
			file.setBackupJob("1970-01-01-00-00-00");
			file.setType(" ");
			// The single entry stands for the one path typed in the form.
			decryptSet.getFiles().add(file);
			decryptSet.setEnabled(jPermissionCheckBox.isSelected());
			// The key request dialog goes into the options, with this wizard as its owner.
			FileBackupOptions options = FileBackupOptions.createWith(false, false, false, false, new Object[] { new JEncryptingKeyRequestDialog(this, ObcUiResources.resources.getMessage("INPUT_ENCRYPT_KEY")) });
			RestoreContext context = new RestoreContext();
			// Made with the same context that is given to the start call, and kept in
			// progressDialog for getProgressDialog.
			progressDialog = new JDecryptProgressDialog(this, context);
			// The typed key goes in as is, and the target string is wrapped in a
			// RestoreDestination.
			ActionHandler.startDecrypt2(this, decryptSet, jKeyField.getPasswordText(), new RestoreDestination(target), context, null, options);
		}
		catch (Throwable t)
		{
			endBusy();
			new JMessageDialog(this, t.getMessage(), 0).setVisible(true);
			return;
		}
		endBusy();
		// Shown only after the start call returned without error; the base OK handling follows.
		progressDialog.setVisible(true);
		super.onOk();
	}
}
