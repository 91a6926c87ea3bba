package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.db.sqlite.filter.SqlFilter;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileTreeNode;
import com.ixdaria.obx.core.profile.RestoreSettings;
import com.ixdaria.obx.core.restore.file.RestoreLocationOptions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A restore page that turns the options chosen for a tree node into the restore location's
 * options.
 */
public abstract class RestoreOptionsBasePanel<N extends FileTreeNode> extends JPanel
{
	protected final RestoreItemTable itemTable;

	protected final RestoreSettings options;

	protected final N restoreNode;

	/** The conditions the restored items must meet; empty for none. */
	protected List<SqlFilter> filterCriteria = new ArrayList<SqlFilter>();

	protected RestoreOptionsBasePanel(RestoreItemTable itemTable, Color background, RestoreSettings options, N restoreNode)
	{
		this.itemTable = itemTable;
		this.options = options;
		this.restoreNode = restoreNode;
		setBackground(background);
	}

	protected abstract RestoreLocationOptions createRestoreOptions(BackupSet sourceProfile);
}
