/*
 * Edits the contacts of the user profile in a working copy and saves that copy on OK. The combo
 * box shows a blank first entry followed by one entry per contact. Picking an entry fills the name
 * and e-mail fields through showContact, and keepContact or removeContact change the copy and
 * rebuild the box. The listening flag, shared with contentChanged, stops the Update button's state
 * from being worked out while the fields are being filled. The profile itself changes only in
 * onOk.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.ContactEntry;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.ProfileHandler;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

/**
 * The contacts of the user profile: pick one to change or remove it, or the first entry to add a
 * new one. OK keeps the list in the profile and saves it to the backup server.
 */
public class JContactDialog extends JBasicCtrlDialog
{
	/**
	 * Working copy of the profile's contacts; row i+1 of the box is contacts.get(i).
	 */
	protected ArrayList contacts = new ArrayList();
	protected JPanel jContactPanel = new JPanel(new GridBagLayout());
	protected JIxdariaComboBox jContactComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jNameTextField = new JIxdariaTextField();
	protected JIxdariaTextField jEmailTextField = new JIxdariaTextField();
	protected JPanel jEditPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

	/**
	 * Off while the fields are filled from the picked contact.
	 */
	boolean listening = false;

	protected JTextIconButton jSaveButton = new JTextIconButton(ObcUiResources.resources.getMessage("UPDATE"))
	{
		protected void onAction()
		{
			keepContact();
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			removeContact();
		}
	};

	public JContactDialog(Dialog owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("CONTACT"));
		BackupSetCatalog profile = ProfileHandler.getUserProfile();
		if (profile != null && profile.getContacts() != null)
			contacts.addAll(profile.getContacts());
		jContactPanel.setOpaque(false);
		addRow(0, new JIxdariaLabel(ObcUiResources.resources.getMessage("CONTACT") + " :"), jContactComboBox);
		addRow(1, new JIxdariaLabel(ObcUiResources.resources.getMessage("CONTACT_NAME") + " :"), jNameTextField);
		addRow(2, new JIxdariaLabel(ObcUiResources.resources.getMessage("CONTACT_EMAIL") + " :"), jEmailTextField);
		jEditPanel.setOpaque(false);
		jEditPanel.add(jSaveButton);
		jEditPanel.add(jRemoveButton);
		jContactPanel.add(jEditPanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		getContentPanel().add(jContactPanel, java.awt.BorderLayout.NORTH);
		minimumSize = new Dimension(420, 200);
		jNameTextField.getDocument().addDocumentListener(new ContactDocumentListener(this));
		jEmailTextField.getDocument().addDocumentListener(new ContactDocumentListener(this));
		jNameTextField.addKeyListener(new ContactKeyAdapter(this));
		// Only SELECTED events refresh the fields; the DESELECTED event of the old item is
		// ignored.
		jContactComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					showContact();
			}
		});
		// Builds the list and shows the blank first entry.
		reloadContacts(0);
	}

	private void addRow(int row, java.awt.Component label, java.awt.Component field)
	{
		jContactPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jContactPanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	/**
	 * The list: "no existing contact" (a new one) first, then the contacts; picks the given row.
	 */
	protected void reloadContacts(int index)
	{
		Object[] items = new Object[contacts.size() + 1];
		items[0] = new ContactItem();
		for (int i = 0; i < contacts.size(); i++)
			items[i + 1] = new ContactItem((ContactEntry) contacts.get(i));
		jContactComboBox.setModel(new DefaultComboBoxModel(items));
		// Clamps the index to the last row: with 2 contacts there are 3 rows, so an index of 5
		// picks row 2.
		jContactComboBox.setSelectedIndex(Math.min(index, items.length - 1));
		// Called directly so the fields match the pick whether or not the item listener ran.
		showContact();
	}

	protected ContactEntry getPickedContact()
	{
		Object item = jContactComboBox.getSelectedItem();
		return (item instanceof ContactItem ? ((ContactItem) item).getContact() : null);
	}

	protected void showContact()
	{
		ContactEntry contact = getPickedContact();
		// setText fires document events. With listening off, contentChanged returns at once for
		// them, and it runs once below on the final text.
		listening = false;
		jNameTextField.setText(contact == null ? "" : contact.getName());
		jEmailTextField.setText(contact == null ? "" : contact.getEmail());
		listening = true;
		// Only an existing contact can be removed.
		jRemoveButton.setEnabled(contact != null);
		contentChanged(this);
	}

	/**
	 * A contact can be kept once its name and e-mail address are both given.
	 */
	static void contentChanged(JContactDialog dialog)
	{
		if (!dialog.listening)
			return;
		// Both trimmed fields must be non-empty, so a name made only of spaces keeps Update
		// disabled.
		dialog.jSaveButton.setEnabled(!"".equals(dialog.jNameTextField.getText().trim()) && !"".equals(dialog.jEmailTextField.getText().trim()));
	}

	/**
	 * Adds the contact shown, or replaces the picked one with it.
	 */
	protected void keepContact()
	{
		ContactEntry old = getPickedContact();
		// A new contact gets the current time in milliseconds as its id; a changed contact keeps
		// its old id.
		ContactEntry contact = new ContactEntry(old == null ? Long.toString(System.currentTimeMillis()) : old.getId(), jNameTextField.getText().trim(), jEmailTextField.getText().trim());
		// With the blank entry picked, old is null, indexOf finds nothing and the contact is
		// appended.
		int index = contacts.indexOf(old);
		if (index >= 0)
			contacts.set(index, contact);
		else
			contacts.add(contact);
		// The plus one skips the blank first row. Replacing the second of contacts A and B gives
		// index 1 and picks row 2; appending C gives index 2 and picks row 3.
		reloadContacts(contacts.indexOf(contact) + 1);
	}

	protected void removeContact()
	{
		ContactEntry contact = getPickedContact();
		if (contact != null)
			contacts.remove(contact);
		// Goes back to the blank entry.
		reloadContacts(0);
	}

	protected void onOk()
	{
		BackupSetCatalog profile = ProfileHandler.getUserProfile();
		// Disables OK and Cancel and shows the wait cursor while saving.
		beginBusy();
		try
		{
			if (profile != null)
			{
				// The profile gets a copy of the working list, and then the settings are saved.
				profile.setContacts(new ArrayList(contacts));
				ActionHandler.saveSettings();
			}
		}
		catch (Exception e)
		{
			// On failure the busy state ends, the error is shown and the dialog stays open with
			// its list.
			endBusy();
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		// With no profile nothing is saved, and the dialog still closes.
		endBusy();
		super.onOk();
	}
}
