/*
 * Edits the backup server address: a host chosen from earlier ones or typed into the editable
 * combo box, a port, and an HTTPS check box. Listeners on the three controls copy their values
 * into the host, port and secure fields and raise changed, which callers read through the getters.
 * setServer fills the controls and then sets the fields and clears changed, so values copied while
 * filling are replaced by the given ones. The labels are set by updateStatus, run once in the
 * constructor. The editor also registers a listener with the shared event bus.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

/**
 * The backup server to connect to: a host picked from those used before or typed, its port, and
 * whether the connection is secure (HTTPS). The labels follow the language in force.
 */
public class JServerEditor extends JPanel
{
	/**
	 * Off while the fields are filled, so that filling them is not taken as an edit.
	 */
	boolean eventsEnabled = false;

	protected JIxdariaLabel jHostLabel = new JIxdariaLabel();
	protected JIxdariaComboBox jHostComboBox = new JIxdariaComboBox();
	protected JIxdariaLabel jPortLabel = new JIxdariaLabel();
	protected JIxdariaTextField jPortField = new JIxdariaTextField();
	protected JCheckBox jSecureCheckBox = new JCheckBox();

	/**
	 * These hold the values as last shown or edited; they are empty text rather than null.
	 */
	protected String host = "";
	protected String port = "";
	protected boolean secure = false;
	/**
	 * True after any edit made since the last setServer.
	 */
	protected boolean changed = false;

	public JServerEditor()
	{
		super(new GridBagLayout());
		setOpaque(false);
		jHostComboBox.setEditable(true);
		jSecureCheckBox.setOpaque(false);
		add(jHostLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		add(jHostComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		add(jPortLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		add(jPortField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		add(jSecureCheckBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		jHostComboBox.addItemListener(new ServerSelectionListener(this));
		jPortField.getDocument().addDocumentListener(new ServerDocumentListener(this));
		jSecureCheckBox.addItemListener(new ServerStateListener(this));
		// Registers a listener, given this editor, with the application-wide event bus.
		EventBus.event.addListener(new ServerEditorAction(this));
		// The labels are filled before events are turned on.
		updateStatus();
		eventsEnabled = true;
	}

	/**
	 * Shows the server, with the hosts used before to pick from.
	 */
	public void setServer(List hosts, String host, String port, boolean secure)
	{
		eventsEnabled = false;
		jHostComboBox.removeAllItems();
		// A null host list leaves the combo box empty.
		for (int i = 0; hosts != null && i < hosts.size(); i++)
			jHostComboBox.addItem(hosts.get(i));
		// The host need not be among the listed ones, since the combo box is editable.
		jHostComboBox.setSelectedItem(host == null ? "" : host);
		jPortField.setText(port == null ? "" : port);
		jSecureCheckBox.setSelected(secure);
		// A null host or port is stored as empty text.
		this.host = (host == null ? "" : host);
		this.port = (port == null ? "" : port);
		this.secure = secure;
		// Cleared after the controls are filled, so changes reported while filling do not count.
		changed = false;
		eventsEnabled = true;
	}

	static void handleSelectionChange(JServerEditor editor)
	{
		Object item = editor.jHostComboBox.getSelectedItem();
		// The value is trimmed, and no selection gives empty text.
		editor.host = (item == null ? "" : item.toString().trim());
		editor.changed = true;
	}

	static void handleDocumentChange(JServerEditor editor, DocumentEvent event)
	{
		// Reads the trimmed text of the whole field on every insert or removal; for example, " 443
		// " gives 443.
		editor.port = editor.jPortField.getText().trim();
		editor.changed = true;
	}

	static void handleStateChange(JServerEditor editor, boolean selected)
	{
		editor.secure = selected;
		// Unlike host and port, the secure flag marks a change only while events are on.
		if (editor.eventsEnabled)
			editor.changed = true;
	}

	/**
	 * Labels in the language in force.
	 */
	void updateStatus()
	{
		jHostLabel.setText(ObcUiResources.resources.getMessage("BACKUP_SERVER") + " :");
		jPortLabel.setText(ObcUiResources.resources.getMessage("PORT") + " :");
		jSecureCheckBox.setText(ObcUiResources.resources.getMessage("USE_HTTPS"));
	}

	public String getHost() { return host; }
	public String getPort() { return port; }
	public boolean isSecure() { return secure; }
	public boolean isChanged() { return changed; }
}
