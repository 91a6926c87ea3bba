/*
 * Builds the root of the Oracle explorer tree from the set's SID and opens a database engine on
 * the set's connection details, kept in oracleSource. With no data source the root gets an empty
 * SID and no selected paths, and no engine is opened.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.OracleDBBackupEngine2;
import com.ixdaria.obc.OracleDirEntry;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.Container;
import java.io.File;

import javax.swing.Icon;

/**
 * Explorer tree of an Oracle set: the database of the set's SID at the root, its pluggable
 * databases and tablespaces under it, as the database lists them.
 */
public class JOracleTreeExplorer extends JTreeExplorer
{
	public static Icon OraclePluggableDBIcon = SystemFileIcons.SERVER_ICON;
	public static Icon TablespaceIcon = SystemFileIcons.FILE_ICON;

	OracleDBBackupEngine2 oracleSource = null;
	Container owner;

	public JOracleTreeExplorer(Container owner)
	{
		super();
		this.owner = owner;
	}

	protected ExplorerTreeNode createRootNode()
	{
		String sid = (dataSource == null ? "" : dataSource.getSid());
		OracleExplorerNode root = new OracleExplorerNode(this, new OracleDirEntry("", "", sid), dataSource, SystemFileIcons.COMPUTER_ICON, sid, true, true, true, true, dataSource == null ? null : dataSource.getSelectedPaths());
		if (dataSource == null)
			return root;
		try
		{
			// The engine's working folder is the set's id under its work directory; for example
			// work dir /tmp/w and id 123 give the absolute path /tmp/w/123.
			oracleSource = new OracleDBBackupEngine2(dataSource.getAppConfig(), dataSource.getHost(), dataSource.getPort(), sid, dataSource.getUser(), dataSource.getPassword(),
				new File(new File(dataSource.getWorkDir()), dataSource.getId()).getAbsolutePath(), 0L);
		}
		catch (Exception e)
		{
			// A failed connection is only reported to the owner: the root is still returned, and
			// oracleSource keeps its earlier value (null on the first build).
			ActionHandler.showInfoMessage(owner, e.getMessage());
		}
		return root;
	}
}
