package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Source of a SQL Server set: the login to the server (user, password). The fields go to
 * the set as they are typed.
 */
public class JMSSQLPanel extends JBuSrcPanel
{
	/** False while the fields are being filled from the set. */
	boolean documentEventsEnabled = true;
	protected JIxdariaTextField jUserTextField = new JIxdariaTextField();
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();

	public JMSSQLPanel(BackupSet set)
	{
		super();
		setLayout(new GridBagLayout());
		addRow(0, "USERNAME", jUserTextField);
		addRow(1, "PASSWORD", jPasswordField);
		setBackupSet(set);
	}

	private void addRow(int row, String key, JTextComponent field)
	{
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		field.getDocument().addDocumentListener(new MSSQLDocumentListener(this));
		field.addFocusListener(new MSSQLFocusAdapter(this));
	}

	public void setBackupSet(BackupSet set)
	{
		super.setBackupSet(set);
		documentEventsEnabled = false;
		jUserTextField.setText(set == null ? "" : set.getUser());
		jPasswordField.setText(set == null ? "" : set.getPassword());
		documentEventsEnabled = true;
	}

	void onDocumentChanged(Object event)
	{
		if (backupSet == null)
			return;
		backupSet.setUser(jUserTextField.getText().trim());
		backupSet.setPassword(new String(jPasswordField.getPassword()));
	}

	/** A field entered has its text picked, so typing replaces it. */
	void onFocusGained(FocusEvent event)
	{
		if (event.getComponent() instanceof JTextComponent)
			((JTextComponent) event.getComponent()).selectAll();
	}

	void onFocusLost(FocusEvent event)
	{
		if (event.getComponent() instanceof JTextComponent)
			((JTextComponent) event.getComponent()).select(0, 0);
	}
}
