package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JHoverButton;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * One row of the backup history of the main frame: a backup set, its latest backup, and a link to
 * its logs; a line separates it from the next row.
 */
public class JHistoryItem extends JPanel
{
	Color borderColor = ColorUtil.parseColor("E1E1E1");

	protected JIxdariaLabel jNameLabel = new JIxdariaLabel();
	protected JIxdariaLabel jLastBackupLabel = new JIxdariaLabel();

	public JHistoryItem(String name, String lastBackup, JHoverButton logLink)
	{
		super(new GridBagLayout());
		setOpaque(false);
		setBorder(new HistoryItemBorder(this, 2, 2, 3, 2));
		jNameLabel.setText(name);
		jLastBackupLabel.setText(lastBackup);
		add(jNameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
		add(jLastBackupLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
		if (logLink != null)
			add(logLink, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}
