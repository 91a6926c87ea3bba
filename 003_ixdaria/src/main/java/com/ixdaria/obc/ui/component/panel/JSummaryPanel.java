/*
 * Builds the main summary once and rebuilds its backup-set list on each refresh. localize sets the
 * titles and calls refresh. refresh reads the login name, the current sets and the latest backup
 * entries, each inside a try block, so a failure leaves only that part empty; it then replaces
 * every row of jBackupSetListPanel. Each row's button opens JBackupLogDialog for that row's own
 * set. The ad panel is started in the constructor and is passed cleanUp from this panel's cleanUp.
 */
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
import com.ixdaria.obc.ui.component.JHistoryItem;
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
 * The centre of the main frame: who is logged in, for each backup set its type and its latest
 * backup with a link that opens the set's backup logs, and the adverts of the backup server.
 */
public class JSummaryPanel extends JPanel
{
	JTitledPanel jUserPanel = new JTitledPanel();
	JIxdariaLabel jLoginNameLabel = new JIxdariaLabel();
	JTitledPanel jBackupSetPanel = new JTitledPanel();
	JPanel jBackupSetListPanel = new JPanel(new GridBagLayout());
	JIxdariaScrollPane jScrollPane = new JIxdariaScrollPane(jBackupSetListPanel);
	JAdPanel jAdPanel = new JAdPanel();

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
		add(jAdPanel, BorderLayout.SOUTH);
		// localize already calls refresh, so the list is filled before the ad panel starts.
		localize();
		jAdPanel.start();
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
		// A missing login name shows as the label followed by " : " and nothing more.
		jLoginNameLabel.setText(ObcUiResources.resources.getMessage("LOGIN_NAME") + " : " + (loginName == null ? "" : loginName));

		// The old rows are removed first, so refresh replaces the list instead of adding to it.
		jBackupSetListPanel.removeAll();
		ArrayList sets = null;
		ArrayList latest = null;
		try
		{
			sets = BackupSetUtil.currentSets();
			// If currentSets throws, latest also stays null and no rows are built. If only
			// latestBackupEntries throws, the sets are still shown, each with "-" as its last
			// backup.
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
				// Entries that are not BackupSet objects are skipped without using up a grid row.
				if (!(sets.get(i) instanceof BackupSet))
					continue;
				// Declared final so the anonymous button below can capture it for its own row.
				final BackupSet set = (BackupSet) sets.get(i);
				String last = "-";
				if (latest != null)
				{
					// Scans the whole list and keeps the last match. If one set has two entries,
					// the later one in the list wins; if there is no match, "-" remains.
					for (int j = 0; j < latest.size(); j++)
					{
						BackupSkipResult entry = (BackupSkipResult) latest.get(j);
						if (set.getId().equals(entry.getSetId()))
							last = entry.getLogName();
					}
				}
				JHoverButton logButton = new JHoverButton(ObcUiResources.resources.getMessage("BACKUP_LOG"), null)
				{
					protected void onAction()
					{
						showBackupLogs(set);
					}
				};
				JHistoryItem item = new JHistoryItem(BackupSetUtil.getSetDisplayName(set) + " (" + BackupSetUtil.getTypeLabel(set.getType()) + ")",
					ObcUiResources.resources.getMessage("LAST_BACKUP") + " : " + last, logButton);
				// row counts only the rows added, so the grid has no gaps where entries were
				// skipped.
				jBackupSetListPanel.add(item, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
				row++;
			}
		}
		// keeps the rows at the top
		jBackupSetListPanel.add(new JPanel()
		{
			{
				setOpaque(false);
			}
		}, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Components were removed and added after layout, so revalidate and repaint are needed for
		// the new rows to show.
		jBackupSetListPanel.revalidate();
		jBackupSetListPanel.repaint();
	}

	void showBackupLogs(BackupSet set)
	{
		// getAncestorOfClass returns null when the panel is in no Frame, and the dialog is then
		// given a null owner.
		Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
		JBackupLogDialog dlg = new JBackupLogDialog(owner, set);
		dlg.setVisible(true);
	}

	/**
	 * Called when the application ends.
	 */
	public void cleanUp()
	{
		jAdPanel.cleanUp();
	}
}
