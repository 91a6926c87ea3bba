/*
 * Edits either the pre-backup or the post-backup command list of a set; the post flag, chosen at
 * construction, decides which. setBackupSet wraps each CommandEntry of that list in an Item held
 * in cmdModel, which the combo box shows. showSelected copies the picked Item into the three
 * fields and enables them only when an item is picked. Field edits replace the picked Item's
 * entry, and only applyChanges writes the model back to the set. The listening flag is cleared
 * while the panel itself writes the fields.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.CommandEntry;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

/**
 * The pre-backup (or post-backup) commands of a set: pick one in the list and edit its name,
 * command line and working directory; Add and Remove change the list.
 */
public class JPreCmdToolListPanel extends JPanel
{
	/**
	 * True edits the post-backup list, false the pre-backup list; it is fixed for the panel's
	 * life.
	 */
	protected final boolean post;
	protected BackupSet backupSet = null;
	/** False while the fields are being filled from the picked command. */
	protected boolean listening = true;
	protected DefaultComboBoxModel cmdModel = new DefaultComboBoxModel();
	protected JIxdariaComboBox jCmdComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jNameTextField = new JIxdariaTextField();
	protected JIxdariaTextField jCommandTextField = new JIxdariaTextField();
	protected JIxdariaTextField jWorkingDirTextField = new JIxdariaTextField();
	protected JTextIconButton jAddButton = new JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
	{
		protected void onAction()
		{
			// The new entry is named with the localized NAME text and has an empty command and
			// directory, so applyChanges refuses it until a command line is typed.
			CommandEntry cmd = new CommandEntry(ObcUiResources.resources.getMessage("NAME"), "", "");
			cmdModel.addElement(new Item(cmd));
			// The new item is last in the model, so index size - 1 picks it, and showSelected then
			// shows it.
			cmdModel.setSelectedItem(cmdModel.getElementAt(cmdModel.getSize() - 1));
			showSelected(JPreCmdToolListPanel.this);
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			Object selected = cmdModel.getSelectedItem();
			if (selected != null)
				cmdModel.removeElement(selected);
			showSelected(JPreCmdToolListPanel.this);
		}
	};

	/** A command as the list shows it: by its name. */
	static class Item
	{
		/**
		 * Not final, because handleDocumentChange puts a new CommandEntry here on each edit.
		 */
		CommandEntry cmd;

		Item(CommandEntry cmd)
		{
			this.cmd = cmd;
		}

		public String toString()
		{
			// The combo box shows this text, so a command is listed by its name.
			return cmd.getName();
		}
	}

	public JPreCmdToolListPanel(boolean post)
	{
		super(new GridBagLayout());
		this.post = post;
		setOpaque(false);
		jCmdComboBox.setModel(cmdModel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		buttons.setOpaque(false);
		buttons.add(jCmdComboBox);
		buttons.add(jAddButton);
		buttons.add(jRemoveButton);
		add(buttons, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 0));
		addRow(1, "NAME", jNameTextField);
		addRow(2, "COMMAND", jCommandTextField);
		addRow(3, "WORKING_DIRECTORY", jWorkingDirTextField);
		jCmdComboBox.addItemListener(new PreCmdItemListener(this));
		PreCmdDocumentListener docListener = new PreCmdDocumentListener(this);
		jNameTextField.getDocument().addDocumentListener(docListener);
		jCommandTextField.getDocument().addDocumentListener(docListener);
		jWorkingDirTextField.getDocument().addDocumentListener(docListener);
		// The model starts empty, so the fields begin empty and disabled.
		showSelected(this);
	}

	private void addRow(int row, String key, JIxdariaTextField field)
	{
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
	}

	/**
	 * Gives code outside the class access to the listening flag.
	 */
	static boolean isListening(JPreCmdToolListPanel panel)
	{
		return panel.listening;
	}

	/** Another command was picked: its values are shown. */
	static void handleItemChange(JPreCmdToolListPanel panel, ItemEvent event)
	{
		// A combo box fires DESELECTED for the old item and SELECTED for the new one. Only
		// SELECTED refreshes the fields, so they are filled once per pick.
		if (event.getStateChange() == ItemEvent.SELECTED)
			showSelected(panel);
	}

	/** A field was edited: the picked command takes the values of the fields. */
	static void handleDocumentChange(JPreCmdToolListPanel panel, DocumentEvent event)
	{
		Item item = (Item) panel.cmdModel.getSelectedItem();
		if (item == null)
			return;
		// Builds a new CommandEntry from all three fields instead of changing the old one. The
		// repaint makes the list show a renamed entry at once, because Item.toString reads the
		// name.
		item.cmd = new CommandEntry(panel.jNameTextField.getText(), panel.jCommandTextField.getText(), panel.jWorkingDirTextField.getText());
		panel.jCmdComboBox.repaint();
	}

	static void showSelected(JPreCmdToolListPanel panel)
	{
		Item item = (Item) panel.cmdModel.getSelectedItem();
		// Cleared around the setText calls and restored in finally, so an exception from a getter
		// cannot leave listening off.
		panel.listening = false;
		try
		{
			panel.jNameTextField.setText(item == null ? "" : item.cmd.getName());
			panel.jCommandTextField.setText(item == null ? "" : item.cmd.getCommand());
			panel.jWorkingDirTextField.setText(item == null ? "" : item.cmd.getWorkingDir());
		}
		finally
		{
			panel.listening = true;
		}
		// The fields and the Remove button are enabled only while a command is picked.
		panel.jNameTextField.setEnabled(item != null);
		panel.jCommandTextField.setEnabled(item != null);
		panel.jWorkingDirTextField.setEnabled(item != null);
		panel.jRemoveButton.setEnabled(item != null);
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		// Off while removeAllElements and addElement fire selection changes. The first element
		// added to an empty DefaultComboBoxModel becomes selected, so after the loop the first
		// command is picked.
		listening = false;
		cmdModel.removeAllElements();
		// A null set, or a null list from it, leaves the model empty.
		ArrayList cmds = (set == null ? null : (post ? set.getPostCommandList() : set.getPreCommandList()));
		for (int i = 0; cmds != null && i < cmds.size(); i++)
		{
			// List entries that are not CommandEntry objects are skipped.
			if (cmds.get(i) instanceof CommandEntry)
				cmdModel.addElement(new Item((CommandEntry) cmds.get(i)));
		}
		listening = true;
		showSelected(this);
	}

	/**
	 * Stores the list in the set; a command needs a name and a command line.
	 */
	public void applyChanges() throws Exception
	{
		// Without a set there is nothing to store, and no check is made.
		if (backupSet == null)
			return;
		// The list is built fresh and stored only after every entry passes, so a refused entry
		// leaves the set's stored list unchanged.
		ArrayList cmds = new ArrayList();
		for (int i = 0; i < cmdModel.getSize(); i++)
		{
			CommandEntry cmd = ((Item) cmdModel.getElementAt(i)).cmd;
			// For example, a name of "  " or an empty command line stops the whole apply with the
			// localized message; the working directory may be blank.
			if (cmd.getName().trim().length() == 0 || cmd.getCommand().trim().length() == 0)
				throw new Exception(ObcUiResources.resources.getMessage("NAME_CANNOT_BE_LEFT_BLANK"));
			cmds.add(cmd);
		}
		if (post)
			backupSet.setPostCommands(cmds);
		else
			backupSet.setPreCommands(cmds);
	}
}
