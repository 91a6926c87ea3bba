package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JHoverButton;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.ui.JTitledPanel;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.ProfileHandler;
import com.ixdaria.obc.ui.window.JBackupLogDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The centre of the main frame: who is logged in, and for each backup set its type and its
 * latest backup, with a link that opens the set's backup logs.
 */
public class JSummaryPanel extends JPanel
{
	JTitledPanel jUserPanel = new JTitledPanel();
	JIxdariaLabel jLoginNameLabel = new JIxdariaLabel();
	JTitledPanel jBackupSetPanel = new JTitledPanel();
	JPanel jBackupSetListPanel = new JPanel(new GridBagLayout());
	JIxdariaScrollPane jScrollPane = new JIxdariaScrollPane(jBackupSetListPanel);

	public JSummaryPanel()
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		jUserPanel.getContentPanel().add(jLoginNameLabel, BorderLayout.CENTER);
		jBackupSetListPanel.setOpaque(false);
		jScrollPane.getViewport().setOpaque(false);
		jScrollPane.setOpaque(false);
		jBackupSetPanel.getContentPanel().add(jScrollPane, BorderLayout.CENTER);
		add(jUserPanel, BorderLayout.NORTH);
		add(jBackupSetPanel, BorderLayout.CENTER);
		localize();
	}

	public void localize()
	{
		jUserPanel.setTitle(ObcUiResources.resources.getMessage("USER_PROFILE"));
		jBackupSetPanel.setTitle(ObcUiResources.resources.getMessage("BACKUP_SET"));
		refresh();
	}

	/**
	 * Reads the login name, the backup sets and their latest backups again.
	 */
	public void refresh()
	{
		String loginName = null;
		try
		{
			loginName = ProfileHandler.getProfileSummary().getUserName();
		}
		catch (Exception e)
		{
			// no profile loaded yet
		}
		jLoginNameLabel.setText(ObcUiResources.resources.getMessage("LOGIN_NAME") + " : " + (loginName == null ? "" : loginName));

		jBackupSetListPanel.removeAll();
		ArrayList sets = null;
		ArrayList latest = null;
		try
		{
			sets = BackupSetUtil.currentSets();
			latest = BackupSetUtil.latestBackupEntries();
		}
		catch (Exception e)
		{
			// no context yet
		}
		int row = 0;
		if (sets != null)
		{
			for (int i = 0; i < sets.size(); i++)
			{
				if (!(sets.get(i) instanceof BackupSet))
					continue;
				final BackupSet set = (BackupSet) sets.get(i);
				String last = "-";
				if (latest != null)
				{
					for (int j = 0; j < latest.size(); j++)
					{
						BackupSkipResult entry = (BackupSkipResult) latest.get(j);
						if (set.getId().equals(entry.getSetId()))
							last = entry.getLogName();
					}
				}
				JIxdariaLabel name = new JIxdariaLabel(BackupSetUtil.getSetDisplayName(set) + " (" + BackupSetUtil.getTypeLabel(set.getType()) + ")");
				JIxdariaLabel lastLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("LAST_BACKUP") + " : " + last);
				JHoverButton logButton = new JHoverButton(ObcUiResources.resources.getMessage("BACKUP_LOG"), null)
				{
					protected void onAction()
					{
						showBackupLogs(set);
					}
				};
				jBackupSetListPanel.add(name, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
				jBackupSetListPanel.add(lastLabel, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 8, 0, 2), 0, 0));
				jBackupSetListPanel.add(logButton, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 0, 2), 0, 0));
				row++;
			}
		}
		// keeps the rows at the top
		jBackupSetListPanel.add(new JPanel()
		{
			{
				setOpaque(false);
			}
		}, new GridBagConstraints(0, row, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jBackupSetListPanel.revalidate();
		jBackupSetListPanel.repaint();
	}

	void showBackupLogs(BackupSet set)
	{
		Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
		JBackupLogDialog dlg = new JBackupLogDialog(owner, set);
		dlg.setVisible(true);
	}

	/**
	 * Called when the application ends.
	 */
	public void cleanUp()
	{
		removeAll();
	}
}
