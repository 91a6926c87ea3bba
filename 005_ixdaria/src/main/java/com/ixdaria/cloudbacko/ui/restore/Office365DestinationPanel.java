package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obx.core.backup.office365.Office365BackupMgr;
import com.ixdaria.obx.core.backup.office365.Office365PathUtil;
import com.ixdaria.obx.core.profile.RestoreSettings;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A restore page that lists the users of the Microsoft 365 tenant restored to; the user picked
 * is where the restore goes (its tree path is the destination root).
 */
public abstract class Office365DestinationPanel extends JPanel
{
	protected final RestoreItemTable itemTable;

	protected final JRestoreWizardPanel restoreWizardPanel;

	protected final RestoreSettings options;

	protected final Office365ExchangeOnlineDestination destination;

	protected final Office365BackupMgr source;

	/** The tree path of the user picked, e.g. "Office 365/Users/alice"; null until one is picked. */
	protected String destinationRoot = null;

	protected final JTextField searchField = new JTextField();

	protected final DefaultListModel<String> userListModel = new DefaultListModel<String>();

	protected final JList<String> userList = new JList<String>(userListModel);

	protected Office365DestinationPanel(RestoreItemTable itemTable, JRestoreWizardPanel restoreWizardPanel, Color background, RestoreSettings options, Office365ExchangeOnlineDestination destination, Office365BackupMgr source)
	{
		super(new BorderLayout());
		this.itemTable = itemTable;
		this.restoreWizardPanel = restoreWizardPanel;
		this.options = options;
		this.destination = destination;
		this.source = source;
		setBackground(background);

		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(new JLabel(getChooseItemPrompt()), BorderLayout.NORTH);
		searchField.setToolTipText(getUserSearchPrompt());
		top.add(searchField, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(userList), BorderLayout.CENTER);

		searchField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				showUsers();
			}

			public void removeUpdate(DocumentEvent e)
			{
				showUsers();
			}

			public void changedUpdate(DocumentEvent e)
			{
				showUsers();
			}
		});
		userList.addListSelectionListener(e -> {
			String user = userList.getSelectedValue();
			destinationRoot = user == null ? null : Office365PathUtil.ROOT + "/Users/" + user;
		});
	}

	protected abstract String getChooseItemPrompt();

	protected abstract String getUserSearchPrompt();

	/** Reads the destination's users again. */
	protected abstract void refreshSource();

	/** The path the restored items go to. */
	protected abstract String getRestorePath();

	/** Reads the destination's users again and lists them. */
	public void loadUsers()
	{
		refreshSource();
		showUsers();
	}

	/** Lists the users whose name holds the search text (any case). */
	private void showUsers()
	{
		String text = searchField.getText().toLowerCase();
		userListModel.clear();
		for (String user : source.getUsers())
		{
			if (user.toLowerCase().contains(text))
			{
				userListModel.addElement(user);
			}
		}
	}
}
