/*
 * Shows a dialog listing the current backup sets, fills the restore path from the chosen set, and
 * lets the user restore to the original place or to a chosen folder. The fields restoreSet and
 * target hold the current choices, and the three option flags hold what the options dialog last
 * confirmed. onOk reads all of these into one RestoreSet with a single RestoreFile, plus a
 * destination and options. It starts the restore through ActionHandler.startRestore2, shows the
 * progress dialog and then closes through the base dialog.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.FileBackupOptions;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.RestoreDestination;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SelectableItemWrapper;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JBasicCtrlDialog;
import com.ixdaria.obc.ui.window.JEncryptingKeyRequestDialog;
import com.ixdaria.obc.ui.window.JMessageDialog;
import com.ixdaria.obc.ui.window.JRestoreOptionsDialog;
import com.ixdaria.obc.ui.window.JRestoreProgressDialog;
import com.ixdaria.obc.ui.window.JVMwareHypervisorLoginDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

/**
 * Restore wizard: the backup set, the path to restore from it, and where to put the files (their
 * original place or another folder). Finish starts the restore and shows its progress.
 */
public class JRestoreWizardDialog extends JBasicCtrlDialog
{
	/**
	 * Values wrapped by the two target combo items; onTargetSelected copies the picked one into
	 * target, and onOk compares target with TARGET_ALTERNATE.
	 */
	static final String TARGET_ORIGINAL = "ORIGINAL";
	static final String TARGET_ALTERNATE = "ALTERNATE";

	/**
	 * Taken from the picked combo item by onSourceSelected; while it is null, onOk refuses to
	 * start.
	 */
	protected BackupSet restoreSet = null;
	/**
	 * Starts as the original place, matching the first item of the target combo.
	 */
	protected String target = TARGET_ORIGINAL;

	protected JPanel jSourcePanel = new JPanel(new GridBagLayout());
	protected JIxdariaComboBox jBackupSetComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jRestorePathTextField = new JIxdariaTextField();
	protected JIxdariaComboBox jTargetComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jTargetPathTextField = new JIxdariaTextField();
	/**
	 * Enabled only while the alternate target is picked (see onTargetSelected).
	 */
	protected JTextIconButton jBrowseButton = new JTextIconButton(ObcUiResources.resources.getMessage("BROWSE"))
	{
		protected void onAction()
		{
			browseTarget();
		}
	};
	/**
	 * Its state reaches the restore set through rset.setEnabled in onOk.
	 */
	JCheckBox jPermissionCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("RESTORE_FILE_PERMISSION"));
	/**
	 * showOptions replaces the three option flags only when the options dialog is confirmed.
	 */
	protected JTextIconButton jOptionsButton = new JTextIconButton(ObcUiResources.resources.getMessage("OPTIONS"))
	{
		protected void onAction()
		{
			showOptions();
		}
	};

	/**
	 * Restore options: follow links, delete extra files at the destination, skip existing files.
	 */
	protected boolean followLink = true;
	protected boolean deleteExtraFiles = false;
	protected boolean skipExisting = false;

	/**
	 * The progress window of the last restore started here.
	 */
	protected JRestoreProgressDialog progressDialog = null;

	/**
	 * Listeners are attached only after both models are set and their first items applied by hand,
	 * so the initial setup does not reach them.
	 */
	public JRestoreWizardDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("RESTORE_WIZARD"));
		jOKButton.setText(ObcUiResources.resources.getMessage("RESTORE"));
		jSourcePanel.setOpaque(false);
		jPermissionCheckBox.setOpaque(false);
		addRow(0, "BACKUP_SET", jBackupSetComboBox);
		addRow(1, "RESTORE_FROM", jRestorePathTextField);
		addRow(2, "RESTORE_TO", jTargetComboBox);
		JPanel targetPanel = new JPanel(new BorderLayout(4, 0));
		targetPanel.setOpaque(false);
		targetPanel.add(jTargetPathTextField, BorderLayout.CENTER);
		targetPanel.add(jBrowseButton, BorderLayout.EAST);
		// Rows 3 and 4 sit in column 1 with no label, under the "restore to" combo.
		jSourcePanel.add(targetPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		jSourcePanel.add(jPermissionCheckBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		getContentPanel().add(jSourcePanel, BorderLayout.NORTH);
		getControlPanel().add(jOptionsButton, BorderLayout.WEST);
		minimumSize = new Dimension(560, 260);

		// A null list leaves the set combo empty, and then the OK button stays disabled.
		ArrayList sets = BackupSetUtil.currentSets();
		ArrayList items = new ArrayList();
		if (sets != null)
		{
			for (int i = 0; i < sets.size(); i++)
			{
				BackupSet set = (BackupSet) sets.get(i);
				items.add(new SelectableItemWrapper(set, BackupSetUtil.getSetDisplayName(set), false));
			}
		}
		jBackupSetComboBox.setModel(new DefaultComboBoxModel(items.toArray()));
		jTargetComboBox.setModel(new DefaultComboBoxModel(new Object[] {
			new SelectableItemWrapper(TARGET_ORIGINAL, ObcUiResources.resources.getMessage("ORIGINAL_LOCATION"), true),
			new SelectableItemWrapper(TARGET_ALTERNATE, ObcUiResources.resources.getMessage("ALTERNATE_LOCATION"), false) }));
		// The first set is applied by hand because the item listener is not attached yet.
		if (items.size() > 0)
			onSourceSelected(items.get(0), false);
		// The first target item is the original place, so the folder field and Browse start
		// disabled.
		onTargetSelected(jTargetComboBox.getItemAt(0), false);
		jBackupSetComboBox.addItemListener(new RestoreSourceSelectListener(this));
		jTargetComboBox.addItemListener(new RestoreTargetSelectListener(this));
		jRestorePathTextField.getDocument().addDocumentListener(new RestoreDocumentListener(this));
		jOKButton.setEnabled(items.size() > 0);
	}

	/**
	 * Puts the label in column 0 with a " :" suffix and the field in column 1, where it stretches
	 * horizontally.
	 */
	private void addRow(int row, String key, java.awt.Component field)
	{
		jSourcePanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jSourcePanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	/**
	 * A picked set fills the path with its first backup source.
	 */
	void onSourceSelected(Object item, boolean byUser)
	{
		// Null and other non-wrapper items are ignored and leave the previous set in place.
		if (!(item instanceof SelectableItemWrapper))
			return;
		restoreSet = (BackupSet) ((SelectableItemWrapper) item).getItem();
		ArrayList paths = restoreSet.getSelectedPaths();
		// Only the first selected path is used: paths [A, B] give "A". With no paths the field is
		// emptied, and onOk then rejects it.
		jRestorePathTextField.setText(paths != null && paths.size() > 0 ? String.valueOf(paths.get(0)) : "");
	}

	void onTargetSelected(Object item, boolean byUser)
	{
		if (!(item instanceof SelectableItemWrapper))
			return;
		target = (String) ((SelectableItemWrapper) item).getItem();
		// ALTERNATE enables the folder field and Browse; ORIGINAL disables both but keeps their
		// text.
		boolean alternate = TARGET_ALTERNATE.equals(target);
		jTargetPathTextField.setEnabled(alternate);
		jBrowseButton.setEnabled(alternate);
	}

	void onScheduleSelected(Object item, boolean byUser)
	{
	}

	static void onDocumentInserted(JRestoreWizardDialog dialog, DocumentEvent e)
	{
		// Enables OK whenever a set is chosen, whatever the text is; onOk still rejects an empty
		// path.
		dialog.jOKButton.setEnabled(dialog.restoreSet != null);
	}

	static void handleDocumentInsert(JRestoreWizardDialog dialog, DocumentEvent e)
	{
		onDocumentInserted(dialog, e);
	}

	static void handleItemStateChange(JRestoreWizardDialog dialog, ItemEvent e)
	{
		dialog.onItemStateChanged(e);
	}

	static void onFilterItemChanged(JRestoreWizardDialog dialog, ItemEvent e)
	{
	}

	void onItemChanged(ItemEvent e)
	{
	}

	void onItemStateChanged(ItemEvent e)
	{
	}

	/**
	 * Only applies the set; the combo selection itself is not changed.
	 */
	void selectItem(Object item, boolean byUser)
	{
		onSourceSelected(item, byUser);
	}

	void onSelectionChanged()
	{
	}

	void refresh()
	{
		jSourcePanel.revalidate();
		jSourcePanel.repaint();
	}

	protected void browseTarget()
	{
		JFileChooser chooser = new JFileChooser();
		// Only folders can be picked. Cancelling leaves the current text as it is.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			jTargetPathTextField.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	protected void showOptions()
	{
		// isConfirmed is read after setVisible returns; without confirmation the three flags keep
		// their old values.
		JRestoreOptionsDialog dlg = new JRestoreOptionsDialog(this, followLink, deleteExtraFiles, skipExisting);
		dlg.setVisible(true);
		if (dlg.isConfirmed())
		{
			followLink = dlg.isResolveLink();
			deleteExtraFiles = dlg.isDeleteExtraFiles();
			skipExisting = dlg.isSkipExisting();
		}
	}

	/**
	 * Sets the alternate folder to restore to.
	 */
	public void setRestoreTarget(String path)
	{
		// null picks index 0 (original) and clears the text; any other path picks the alternate
		// item. For example, "/tmp/r" selects the alternate item and fills in that path.
		jTargetComboBox.setSelectedIndex(path == null ? 0 : 1);
		jTargetPathTextField.setText(path == null ? "" : path);
	}

	public JRestoreProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	/**
	 * Builds the restore of the latest version of the path and starts it.
	 */
	protected void onOk()
	{
		String path = jRestorePathTextField.getText().trim();
		String targetPath = jTargetPathTextField.getText().trim();
		// Each check shows a message and returns with the wizard still open. The set and path are
		// checked first, then the alternate folder.
		if (restoreSet == null || "".equals(path))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("NO_FILE_SELECTED"), 0).setVisible(true);
			return;
		}
		// For the original target the folder text is ignored, so it is not checked.
		if (TARGET_ALTERNATE.equals(target) && ("".equals(targetPath) || !new File(targetPath).isDirectory()))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("INVALID_RESTORE_LOCATION"), 0).setVisible(true);
			return;
		}
		// Each exit below is matched by an endBusy call, on failure and on success.
		beginBusy();
		try
		{
			RestoreSet rset = new RestoreSet(ObcUiContext.getContext(), new BackupSetEntry(restoreSet, null));
			// The date filter is the current time, formatted by DebugUtil.formatTimestamp.
			rset.setDateFilter(DebugUtil.formatTimestamp(System.currentTimeMillis()));
			RestoreFile file = new RestoreFile();
			file.setFullPath(path);
			file.setBackupJob("1970-01-01-00-00-00");
			file.setInBackupJob("1970-01-01-00-00-00");
			file.setType(" ");
			// The restore holds exactly this one file entry.
			rset.getFiles().add(file);
			rset.setEnabled(jPermissionCheckBox.isSelected());
			// Only the alternate target passes the folder; the original place uses the no-argument
			// destination.
			RestoreDestination destination = (TARGET_ALTERNATE.equals(target) ? new RestoreDestination(targetPath) : new RestoreDestination());
			// The three saved flags go in with a fixed false among them. The two dialogs passed in
			// ask for the encryption key and the hypervisor login.
			FileBackupOptions options = FileBackupOptions.createWith(deleteExtraFiles, followLink, false, skipExisting, new Object[] { new JEncryptingKeyRequestDialog(this, ObcUiResources.resources.getMessage("INPUT_ENCRYPT_KEY")), new JVMwareHypervisorLoginDialog(this) });
			RestoreContext context = new RestoreContext();
			// Created before the restore starts and shares its context. It is kept for
			// getProgressDialog.
			progressDialog = new JRestoreProgressDialog(this, context);
			ActionHandler.startRestore2(this, rset, destination, context, null, options);
		}
		catch (Throwable t)
		{
			endBusy();
			new JMessageDialog(this, t.getMessage(), 0).setVisible(true);
			return;
		}
		endBusy();
		// The progress window is shown only after startRestore2 returns without error.
		progressDialog.setVisible(true);
		super.onOk();
	}
}
