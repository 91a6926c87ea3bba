package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.Container;
import java.io.File;

/**
 * Explorer tree of an Exchange set: the Exchange server at the root ("Microsoft Exchange
 * Server"), its storage groups, databases and other parts under it, as Exchange lists them.
 */
public class JMSExchangeTreeExplorer extends JTreeExplorer
{
	static final String ROOT = "Microsoft Exchange Server";

	MSExchangeBackupManager backupManager = null;
	Container owner;

	public JMSExchangeTreeExplorer(Container owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * The path Exchange lists for a tree path: the tree path without the root's name.
	 */
	static String toBackupPath(String dir)
	{
		return StringUtil.removePrefix(StringUtil.removePrefix(dir, ROOT), File.separator);
	}

	static Container getParentContainer(JMSExchangeTreeExplorer explorer)
	{
		return explorer.owner;
	}

	protected ExplorerTreeNode createRootNode()
	{
		if (dataSource != null)
		{
			try
			{
				backupManager = MSExchangeBackupManager.getInstance(new MSExchangeBackupEvent(), dataSource.getServerName());
			}
			catch (Throwable e)
			{
				ActionHandler.showInfoMessage(owner, e.getMessage());
			}
		}
		boolean listable = (backupManager != null);
		return new ExchangeTreeNode(this, new File(ROOT), dataSource, SystemFileIcons.SERVER_ICON, ROOT, listable, true, false, true, dataSource == null ? null : dataSource.getSelectedPaths());
	}
}
