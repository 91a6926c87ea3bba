package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.SQLServerMgr.SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr.SQLInstance;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.SQLServerBackupSession;
import com.ixdaria.obc.ui.ActionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JMenuItem;

/**
 * Explorer tree of a SQL Server set: the computer at the root, its SQL Server instances, and the
 * databases of each. The popup of a database sets its recovery model (full, simple, bulk-logged).
 */
public class JMSSQLTreeExplorer extends JTreeExplorer
{
	/** Made on first use: it loads the SQL Server library, which only Windows has. */
	protected SQLServerBackupSession session = null;
	/** The instance each database shown belongs to. */
	protected HashMap instanceOf = new HashMap();

	public JMSSQLTreeExplorer()
	{
		super();
		JMenuItem full = new JMenuItem("FULL");
		JMenuItem simple = new JMenuItem("SIMPLE");
		JMenuItem bulkLogged = new JMenuItem("BULK_LOGGED");
		full.addActionListener(new FullModeAction(this));
		simple.addActionListener(new SimpleModeAction(this));
		bulkLogged.addActionListener(new BulkLoggedModeAction(this));
		leafPopupMenu.addSeparator();
		leafPopupMenu.add(full);
		leafPopupMenu.add(simple);
		leafPopupMenu.add(bulkLogged);
	}

	protected ExplorerTreeNode createRootNode()
	{
		instanceOf.clear();
		SqlDatabaseNode root = new SqlDatabaseNode(this, "", dataSource, SystemFileIcons.COMPUTER_ICON, "", false, true, false);
		if (dataSource == null)
			return root;
		try
		{
			if (session == null)
				session = new SQLServerBackupSession();
			ArrayList instances = session.listInstances();
			for (int i = 0; i < instances.size(); i++)
			{
				String instance = ((SQLInstance) instances.get(i)).getInstanceName();
				String path = "Microsoft SQL Server" + File.separator + instance;
				SqlDatabaseNode instanceNode = new SqlDatabaseNode(this, path, dataSource, SystemFileIcons.SERVER_ICON, instance, true, true, false);
				root.add(instanceNode);
				ArrayList databases = session.listDatabases(dataSource.getUser(), dataSource.getPassword(), instance);
				for (int j = 0; j < databases.size(); j++)
				{
					SQLDataBase db = (SQLDataBase) databases.get(j);
					SqlDatabaseNode dbNode = new SqlDatabaseNode(this, path + File.separator + db.getDataBaseName(), dataSource, SystemFileIcons.FILE_ICON, db.getDataBaseName(), true, true, false);
					dbNode.setDatabase(db);
					dbNode.setDatabaseName(db.getDataBaseName());
					instanceOf.put(db, instance);
					instanceNode.add(dbNode);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Sets the recovery model of a database shown ("FULL", "SIMPLE" or "BULK_LOGGED").
	 */
	void setRecoveryMode(String name, SQLDataBase db, String mode)
	{
		String instance = (String) instanceOf.get(db);
		if (instance == null || dataSource == null || session == null)
			return;
		try
		{
			session.setDatabaseRecoveryModel(instance, dataSource.getUser(), dataSource.getPassword(), db, mode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ActionHandler.showErrorMessage(getTopLevelAncestor(), e.toString());
		}
	}
}
