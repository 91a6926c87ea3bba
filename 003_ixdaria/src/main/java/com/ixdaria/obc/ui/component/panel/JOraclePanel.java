/*
 * Lays out five labelled connection fields for an Oracle set in a two-column grid, fills them from
 * a set and copies them back into it. Each field gets a document listener and a focus listener,
 * both built on this panel. handleDocumentChange writes all five values into the set together, and
 * the focus handlers select a field's text on entry and clear that selection on exit. setBackupSet
 * turns the listening flag off while it sets the texts.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Source of an Oracle set: how to reach the database (host, SID, connect string, user,
 * password). The fields go to the set as they are typed.
 */
public class JOraclePanel extends JBuSrcPanel
{
	/** False while the fields are being filled from the set. */
	boolean listening = true;
	Color separatorColor = ColorUtil.parseColor("B1B1B1");
	protected JIxdariaTextField jHostTextField = new JIxdariaTextField();
	protected JIxdariaTextField jSidTextField = new JIxdariaTextField();
	protected JIxdariaTextField jConnectTextField = new JIxdariaTextField();
	protected JIxdariaTextField jUserTextField = new JIxdariaTextField();
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();

	public JOraclePanel(BackupSet set)
	{
		super();
		setLayout(new GridBagLayout());
		setBorder(new SeparatorBorder(this, 16, 0, 0, 0));
		addRow(0, "HOST", jHostTextField);
		addRow(1, "SID", jSidTextField);
		addRow(2, "CONNECT_STRING", jConnectTextField);
		addRow(3, "USERNAME", jUserTextField);
		addRow(4, "PASSWORD", jPasswordField);
		// Fills the fields at construction; a null set leaves every field empty.
		setBackupSet(set);
	}

	/**
	 * Column 0 holds the localized label with " :" added and column 1 the field. Only the field
	 * column has weightx 1.0, so it alone takes any extra width. The row index is the grid y, so
	 * rows 0 to 4 stack from top to bottom.
	 */
	private void addRow(int row, String key, JTextComponent field)
	{
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		// Each field gets its own new listener, built on this panel.
		field.getDocument().addDocumentListener(new OracleDocumentListener(this));
		field.addFocusListener(new OracleFocusAdapter(this));
	}

	public void setBackupSet(BackupSet set)
	{
		// The base class gets the set first; backupSet, inherited from JBuSrcPanel, is what
		// handleDocumentChange later writes to.
		super.setBackupSet(set);
		listening = false;
		jHostTextField.setText(set == null ? "" : set.getHost());
		jSidTextField.setText(set == null ? "" : set.getSid());
		jConnectTextField.setText(set == null ? "" : set.getConnectString());
		jUserTextField.setText(set == null ? "" : set.getUser());
		jPasswordField.setText(set == null ? "" : set.getPassword());
		listening = true;
	}

	/**
	 * Copies every field into the set, not just the one edited. Text fields are trimmed, but the
	 * password is taken as typed, so leading or trailing spaces stay in it. With no set it does
	 * nothing, and the event argument is not read.
	 */
	void handleDocumentChange(Object event)
	{
		if (backupSet == null)
			return;
		backupSet.setHost(jHostTextField.getText().trim());
		backupSet.setSid(jSidTextField.getText().trim());
		backupSet.setConnectString(jConnectTextField.getText().trim());
		backupSet.setUser(jUserTextField.getText().trim());
		backupSet.setPassword(new String(jPasswordField.getPassword()));
	}

	/** A field entered has its text picked, so typing replaces it. */
	void handleFocusGained(FocusEvent event)
	{
		if (event.getComponent() instanceof JTextComponent)
			((JTextComponent) event.getComponent()).selectAll();
	}

	/**
	 * Leaving a field collapses the selection to the start, undoing the select-all done when the
	 * field gained focus.
	 */
	void handleFocusLost(FocusEvent event)
	{
		if (event.getComponent() instanceof JTextComponent)
			((JTextComponent) event.getComponent()).select(0, 0);
	}
}
