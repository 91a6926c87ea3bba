/*
 * Collects a domain, user name and password for a backup set, seeding the domain and user from the
 * set. On OK the user name must be non-blank. ActionHandler.applyUserSettings is then called with
 * the values while the dialog shows busy. Only when that call returns without an exception are the
 * three values written into the set and the dialog finished. A failure shows the exception message
 * and leaves the dialog open with the set unchanged.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Asks for the Windows account that scheduled backups of a backup set run as. The account is
 * checked by logging on with it (on Windows) before it is stored in the set.
 */
public class JWindowsAuthenticationDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	protected JPanel jFieldPanel = new JPanel(new GridBagLayout());
	protected JTextArea jMessageArea = new JTextArea();
	protected JIxdariaTextField jDomainTextField = new JIxdariaTextField();
	protected JIxdariaTextField jUserTextField = new JIxdariaTextField();
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();

	public JWindowsAuthenticationDialog(Frame owner, BackupSet set)
	{
		super(owner);
		init(set);
	}

	public JWindowsAuthenticationDialog(Dialog owner, BackupSet set)
	{
		super(owner);
		init(set);
	}

	private void init(BackupSet set)
	{
		// The set is kept for onOk, which writes the accepted account into it; the set is read
		// right below, so it must not be null.
		this.backupSet = set;
		setTitle(ObcUiResources.resources.getMessage("WINDOWS_USER_AUTHENTICATION"));
		// The message text has the set's display name filled into it.
		jMessageArea.setText(ObcUiResources.resources.getMessage("WINDOWS_USER_AUTHENTICATION_MSG", BackupSetUtil.getSetDisplayName(set)));
		jMessageArea.setEditable(false);
		jMessageArea.setOpaque(false);
		jMessageArea.setLineWrap(true);
		jMessageArea.setWrapStyleWord(true);
		jFieldPanel.setOpaque(false);
		// Rows fill grid rows 0 to 2 from top to bottom; each label comes from its resource key
		// and sits left of its field.
		addRow(0, "DOMAIN", jDomainTextField);
		addRow(1, "USER_NAME", jUserTextField);
		addRow(2, "PASSWORD", jPasswordField);
		// A null domain or user in the set shows as an empty field; the password field is never
		// pre-filled.
		jDomainTextField.setText(set.getDomainName() == null ? "" : set.getDomainName());
		jUserTextField.setText(set.getUsername() == null ? "" : set.getUsername());
		getContentPanel().add(jMessageArea, BorderLayout.NORTH);
		getContentPanel().add(jFieldPanel, BorderLayout.CENTER);
		minimumSize = new Dimension(420, 240);
	}

	private void addRow(int row, String key, java.awt.Component field)
	{
		jFieldPanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jFieldPanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	protected void onOk()
	{
		// Domain and user are trimmed, so a user of only spaces counts as blank; the password is
		// used as typed.
		String domain = jDomainTextField.getText().trim();
		String user = jUserTextField.getText().trim();
		String password = jPasswordField.getPasswordText();
		if ("".equals(user))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("USER_NAME_CANNOT_BE_LEFT_BLANK"), 0).setVisible(true);
			return;
		}
		// Busy state is ended on both paths: before the error message on failure, and before the
		// set is changed on success.
		beginBusy();
		try
		{
			ActionHandler.applyUserSettings(user, domain, password);
		}
		catch (Exception e)
		{
			endBusy();
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		endBusy();
		// The set is changed only after the check passed, using the trimmed domain, which may be
		// empty.
		backupSet.setDomainName(domain);
		backupSet.setUsername(user);
		backupSet.setPassword(password);
		super.onOk();
	}
}
