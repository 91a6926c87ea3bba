/*
 * Edits the host connection of a VMware set: a host-type combo and four text fields, one row each.
 * setBackupSet fills the fields with active off and shows 443 when the set has no port. A change
 * of host type fills an empty port, and an empty user for ESXi, with defaults. In this class,
 * applyChanges is the only method that writes the fields to the set. The focus listener is added
 * to the four text fields but not to the combo box.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * The VMware host of a backup set: a vCenter or an ESXi host, its address, port and login.
 */
public class JVMwarePanel extends JPanel
{
	/**
	 * These are resource keys; index 1 is the ESXi type that handleItemStateChanged tests for.
	 */
	static final String[] HOST_TYPES = { "VCENTER", "ESXI" };

	/**
	 * Off while the panel fills its own fields.
	 */
	boolean active = true;
	protected BackupSet backupSet = null;
	/**
	 * The items are the localized texts in HOST_TYPES order, so the type is told by the selected
	 * index, not by the text.
	 */
	protected JIxdariaComboBox jHostTypeComboBox = new JIxdariaComboBox(new Object[] { ObcUiResources.resources.getMessage(HOST_TYPES[0]), ObcUiResources.resources.getMessage(HOST_TYPES[1]) });
	protected JIxdariaTextField jHostTextField = new JIxdariaTextField();
	protected JIxdariaTextField jPortTextField = new JIxdariaTextField();
	protected JIxdariaTextField jUserTextField = new JIxdariaTextField();
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();

	public JVMwarePanel()
	{
		super(new GridBagLayout());
		setOpaque(false);
		addRow(0, "TYPE", jHostTypeComboBox);
		addRow(1, "HOST", jHostTextField);
		addRow(2, "PORT", jPortTextField);
		addRow(3, "USERNAME", jUserTextField);
		addRow(4, "PASSWORD", jPasswordField);
		jHostTypeComboBox.addItemListener(new VMwarePanelItemListener(this));
		VMwarePanelFocusListener focus = new VMwarePanelFocusListener(this);
		jHostTextField.addFocusListener(focus);
		jPortTextField.addFocusListener(focus);
		jUserTextField.addFocusListener(focus);
		jPasswordField.addFocusListener(focus);
	}

	private void addRow(int row, String key, java.awt.Component field)
	{
		// Column 0 holds the label and column 1 the field, which alone gets weightx 1.0 and so
		// takes the extra width.
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		active = false;
		jHostTextField.setText(set == null || set.getHost() == null ? "" : set.getHost());
		// A null or empty port is shown as 443, so a set without a port gets 443 stored on the
		// next applyChanges.
		jPortTextField.setText(set == null || set.getPort() == null || "".equals(set.getPort()) ? "443" : set.getPort());
		jUserTextField.setText(set == null || set.getUser() == null ? "" : set.getUser());
		jPasswordField.setPasswordText(set == null || set.getPassword() == null ? "" : set.getPassword());
		active = true;
	}

	/**
	 * On another host type an empty port becomes 443, and an empty user of an ESXi host root.
	 */
	void handleItemStateChanged(ItemEvent evt)
	{
		// Only the SELECTED half of a change counts, so the defaults are applied once per switch.
		if (evt.getStateChange() != ItemEvent.SELECTED)
			return;
		// For example, switching to ESXi with port "  " and an empty user gives port 443 and user
		// root, while a port or user already typed is kept.
		if ("".equals(jPortTextField.getText().trim()))
			jPortTextField.setText("443");
		if (jHostTypeComboBox.getSelectedIndex() == 1 && "".equals(jUserTextField.getText().trim()))
			jUserTextField.setText("root");
	}

	/**
	 * A field that gets the focus has its text selected, so typing replaces it.
	 */
	void handleFocusGained(FocusEvent evt)
	{
		if (evt.getComponent() instanceof JTextComponent)
			((JTextComponent) evt.getComponent()).selectAll();
	}

	public void applyChanges()
	{
		// With no set, the fields are left unsaved.
		if (backupSet == null)
			return;
		// Host, port and user are trimmed, but the password is stored exactly as typed.
		backupSet.setHost(jHostTextField.getText().trim());
		backupSet.setPort(jPortTextField.getText().trim());
		backupSet.setUser(jUserTextField.getText().trim());
		backupSet.setPassword(jPasswordField.getPasswordText());
	}
}
