package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Base of the backup source panels: the part of a backup set that says what it backs up. create
 * picks the panel for the type of the set.
 */
public class JBuSrcPanel extends JPanel
{
	protected BackupSet backupSet = null;
	protected Container owner = null;
	protected ArrayList backupSetList = null;

	protected JBuSrcPanel()
	{
		super();
		setOpaque(false);
	}

	/**
	 * The source panel for the type of the set: files and folders for file sets, volumes for
	 * Windows system backups, the virtual machines for VMware sets, server and databases for MySQL sets, the
	 * login for Oracle and SQL Server sets.
	 */
	public static JBuSrcPanel create(Container owner, BackupSet set, ArrayList backupSetList)
	{
		JBuSrcPanel panel;
		String type = (set == null ? "FILE" : set.getType());
		if ("Microsoft Windows System Backup".equals(type))
			panel = new JWinVolumeBuSrcPanel(set);
		else if ("VMware Virtualization".equals(type))
			panel = new JVMwareBuSrcPanel(set);
		else if ("MySQL".equals(type))
			panel = new JMySQLPanel(set);
		else if ("Oracle Database Server".equals(type))
			panel = new JOraclePanel(set);
		else if ("Microsoft SQL Server".equals(type))
			panel = new JMSSQLPanel(set);
		else if (Platform.isWindows)
			panel = new JWinFileBuSrcPanel(set);
		else
			panel = new JMacFileBuSrcPanel(set);
		panel.owner = owner;
		panel.backupSetList = backupSetList;
		return panel;
	}

	public void setBackupSet(BackupSet backupSet)
	{
		this.backupSet = backupSet;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public void refresh()
	{
		revalidate();
		repaint();
	}

	public void reset()
	{
	}

	/**
	 * Fills in the source a new set of this type starts with.
	 */
	public void loadDefaultSource()
	{
	}

	protected boolean addPath(File file)
	{
		backupSet.addSelectedSource(file.getPath());
		return true;
	}

	/**
	 * Whether the explorers of this panel show hidden files.
	 */
	protected boolean getExplorerSetting()
	{
		return true;
	}

	protected boolean isPathAllowed(String path)
	{
		return path != null && !"".equals(path);
	}

	protected String getSelectMessage()
	{
		return ObcUiResources.resources.getMessage("NO_BACKUP_SOURCE_SELECTED");
	}

	/**
	 * A set without any source cannot be backed up.
	 */
	public void checkBackupAllowed() throws Exception
	{
		if (backupSet == null || backupSet.isSourceEmpty())
			throw new Exception(getSelectMessage());
	}

	/**
	 * The wizard's source page check: the refusal comes back unchecked, with its message.
	 */
	public void validateSource()
	{
		try
		{
			checkBackupAllowed();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
