package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.MySqlBackup;

import java.io.File;
import java.util.ArrayList;

/**
 * Explorer tree of a MySQL set: the server at the root ("MySQL") and its databases under it, as
 * the server of the set lists them.
 */
public class JMySQLTreeExplorer extends JTreeExplorer
{
	public JMySQLTreeExplorer()
	{
		super();
	}

	/**
	 * The databases of the set's server; none when it cannot be reached.
	 */
	protected ArrayList listDatabases()
	{
		try
		{
			String workDir = new File(new File(dataSource.getWorkDir()), dataSource.getId()).getAbsolutePath();
			return new MySqlBackup(dataSource.getPort(), dataSource.getUser(), dataSource.getPassword(), workDir, 0L, dataSource, new BackupSetEvent(), dataSource.getAppConfig()).listDatabases();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
	}

	protected ExplorerTreeNode createRootNode()
	{
		MySQLExplorerNode root = new MySQLExplorerNode(this, "MySQL", dataSource, SystemFileIcons.COMPUTER_ICON, "MySQL", false, true);
		if (dataSource == null)
			return root;
		ArrayList databases = listDatabases();
		for (int i = 0; i < databases.size(); i++)
		{
			String name = (String) databases.get(i);
			root.add(new MySQLExplorerNode(this, "MySQL" + File.separator + name, dataSource, SystemFileIcons.COMPUTER_ICON, name, false, true));
		}
		return root;
	}
}
