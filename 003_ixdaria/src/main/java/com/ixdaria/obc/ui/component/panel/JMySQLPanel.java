/*
 * Edits the MySQL connection of a BackupSet and shows its databases. Five fields sit in a grid
 * with a Browse button next to the mysqldump path, and the database explorer fills the rest. Each
 * document change writes all five fields back to the set, while the explorer is pointed at the set
 * again only when a field loses focus and the host, port, user or password differ from when it
 * gained focus. setBackupSet fills the fields while documentListening is false, then hands the set
 * to the explorer.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.component.panel.explorer.JMySQLTreeExplorer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

/**
 * Source of a MySQL set: how to reach the server (host, port, user, password), where mysqldump
 * is, and the databases of the server to back up.
 */
public class JMySQLPanel extends JBuSrcPanel
{
	/** False while the fields are being filled from the set. */
	boolean documentListening = true;
	/**
	 * The port stays text: it is trimmed and passed to the set as a string, with no number check
	 * here.
	 */
	protected JIxdariaTextField jHostTextField = new JIxdariaTextField();
	protected JIxdariaTextField jPortTextField = new JIxdariaTextField();
	protected JIxdariaTextField jUserTextField = new JIxdariaTextField();
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();
	protected JIxdariaTextField jDumpTextField = new JIxdariaTextField();
	protected JMySQLTreeExplorer jExplorer = new JMySQLTreeExplorer();
	/**
	 * Browse starts at the path in the field and writes the chosen file's path back, which fires
	 * the document listener and so stores it in the set.
	 */
	protected JTextIconButton jBrowseButton = new JTextIconButton(ObcUiResources.resources.getMessage("BROWSE"))
	{
		protected void onAction()
		{
			JFileChooser chooser = new JFileChooser(jDumpTextField.getText());
			chooser.setFileFilter(new MysqldumpFileFilter(JMySQLPanel.this));
			if (chooser.showOpenDialog(JMySQLPanel.this) == JFileChooser.APPROVE_OPTION)
				jDumpTextField.setText(chooser.getSelectedFile().getPath());
		}
	};
	/** The connection shown when a field took the focus, to see on leaving it whether it changed. */
	private String connection = null;

	public JMySQLPanel(BackupSet set)
	{
		super();
		setLayout(new BorderLayout(0, 4));
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setOpaque(false);
		addRow(fields, 0, "HOST", jHostTextField);
		addRow(fields, 1, "PORT", jPortTextField);
		addRow(fields, 2, "USERNAME", jUserTextField);
		addRow(fields, 3, "PASSWORD", jPasswordField);
		addRow(fields, 4, "MYSQLDUMP_PATH", jDumpTextField);
		// Browse shares row 4 with the path field, in a third column that takes no extra width.
		fields.add(jBrowseButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 0, 0), 0, 0));
		add(fields, BorderLayout.NORTH);
		add(jExplorer, BorderLayout.CENTER);
		setBackupSet(set);
	}

	private void addRow(JPanel fields, int row, String key, JTextComponent field)
	{
		fields.add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		fields.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		// All five fields get both listeners, so leaving the mysqldump path field also runs the
		// check, though that path is not part of the connection string.
		field.getDocument().addDocumentListener(new MySQLPanelDocumentListener(this));
		((JComponent) field).addFocusListener(new MySQLPanelFocusListener(this));
	}

	public void setBackupSet(BackupSet set)
	{
		super.setBackupSet(set);
		documentListening = false;
		jHostTextField.setText(set == null ? "" : set.getHost());
		jPortTextField.setText(set == null ? "" : set.getPort());
		jUserTextField.setText(set == null ? "" : set.getUser());
		jPasswordField.setText(set == null ? "" : set.getPassword());
		jDumpTextField.setText(set == null ? "" : set.getDataPath());
		documentListening = true;
		// Runs after the fields are filled, with the set as loaded.
		jExplorer.setDataSource(set);
	}

	/** The fields go to the set as they are typed. */
	void handleDocumentChange(DocumentEvent e)
	{
		if (backupSet == null)
			return;
		// Host, port, user and path are trimmed; the password is kept exactly as typed.
		backupSet.setHost(jHostTextField.getText().trim());
		backupSet.setPort(jPortTextField.getText().trim());
		backupSet.setUser(jUserTextField.getText().trim());
		backupSet.setPassword(new String(jPasswordField.getPassword()));
		backupSet.setDataPath(jDumpTextField.getText().trim());
	}

	void handleFocusGained(FocusEvent e)
	{
		// Snapshot taken on entering a field, to compare with on leaving it.
		connection = connectionString();
	}

	/** Leaving a field that changed the connection lists the databases again. */
	void handleFocusLost(FocusEvent e)
	{
		// e.g. entering the host field stores "db1:3306:root:pw"; changing the host to "db2" gives
		// "db2:3306:root:pw" on leaving, so the databases are listed again; leaving unchanged does
		// nothing. A focus loss with no earlier gain compares against null and reloads.
		if (backupSet != null && !connectionString().equals(connection))
			jExplorer.setDataSource(backupSet);
	}

	private String connectionString()
	{
		// Raw text, not trimmed, so an added space also counts as a change.
		return jHostTextField.getText() + ":" + jPortTextField.getText() + ":" + jUserTextField.getText() + ":" + new String(jPasswordField.getPassword());
	}
}
