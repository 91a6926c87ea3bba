package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.Container;
import java.util.List;

import javax.swing.Icon;

/**
 * Explorer tree of a Lotus Notes or Domino set: the data folder of the set's notes.ini at the
 * root, its folders and databases under it, as the Lotus libraries list them.
 */
public class JLotusTreeExplorer extends JTreeExplorer
{
	public static Icon dirClosedIcon = SystemFileIcons.DIR_ICON;
	public static Icon boxIcon = SystemFileIcons.FILE_ICON;
	public static Icon nsfIcon = SystemFileIcons.FILE_ICON;
	public static Icon ntfIcon = SystemFileIcons.FILE_ICON;

	LotusBackupManager backupManager = null;
	/**
	 * The folder the set's sources are named under ("Lotus Notes\Data" or "Lotus Domino\Data").
	 */
	String rootPath = com.ixdaria.obc.LotusNotesBackup.dataDirName;
	Container owner;

	public JLotusTreeExplorer(Container owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * Whether one of the Lotus files has the given full path.
	 */
	public static boolean containsPath(List files, String path)
	{
		for (int i = 0; files != null && i < files.size(); i++)
		{
			Object o = files.get(i);
			if (o instanceof LotusFile && path.equals(((LotusFile) o).getRelativeFilePath()))
				return true;
		}
		return false;
	}

	protected ExplorerTreeNode createRootNode()
	{
		String dataDir = "";
		if (dataSource != null)
		{
			rootPath = ("Lotus Domino".equals(dataSource.getType()) ? com.ixdaria.obc.LotusDominoBackup.dataDirName : com.ixdaria.obc.LotusNotesBackup.dataDirName);
			try
			{
				String userPath = dataSource.getAppConfig().getBaseDir().getCanonicalPath();
				backupManager = ("Lotus Domino".equals(dataSource.getType()) ? LotusBackupManager.getDominoManager(dataSource.getDataPath(), userPath) : LotusBackupManager.getNotesManager(dataSource.getDataPath(), userPath));
				dataDir = backupManager.getDataDir();
			}
			catch (Throwable e)
			{
				ActionHandler.showInfoMessage(owner, e.getMessage());
			}
		}
		LotusFile root = new LotusFile("", "$DIR", "", 0L, dataDir);
		return new LotusTreeNode(this, root, dataSource, SystemFileIcons.COMPUTER_ICON, dataDir, true, backupManager != null, backupManager != null, true, dataSource == null ? null : dataSource.getSelectedPaths());
	}
}
