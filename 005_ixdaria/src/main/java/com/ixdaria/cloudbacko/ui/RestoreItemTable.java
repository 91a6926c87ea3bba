package com.ixdaria.cloudbacko.ui;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The table beside a backup-source or restore tree that lists the items of the node chosen in
 * the tree.
 */
public class RestoreItemTable extends JTable
{
	/** A listed item: its stored path, its path in the tree, its name, the name shown and its icon. */
	public static class Item
	{
		private final String valuePath, nodePath, name, displayName;

		private final Icon icon;

		public Item(String valuePath, String nodePath, String name, String displayName, Icon icon)
		{
			this.valuePath = valuePath;
			this.nodePath = nodePath;
			this.name = name;
			this.displayName = displayName;
			this.icon = icon;
		}

		public String getValuePath()
		{
			return valuePath;
		}

		public String getNodePath()
		{
			return nodePath;
		}

		public String getName()
		{
			return name;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		public Icon getIcon()
		{
			return icon;
		}

		@Override
		public String toString()
		{
			return displayName;
		}
	}

	/** The restore job being put together: its tasks, in order, and where it restores to. */
	public static class Job
	{
		private final String destinationPath;

		private final List<Object> tasks = new ArrayList<Object>();

		public Job(String destinationPath)
		{
			this.destinationPath = destinationPath;
		}

		public String getDestinationPath()
		{
			return destinationPath;
		}

		public void addTask(Object task)
		{
			tasks.add(task);
		}

		public List<Object> getTasks()
		{
			return tasks;
		}
	}

	private final List<Item> items = new ArrayList<Item>();

	private BackupSet selectedBackupSet;

	private File copyToRoot;

	private Job restoreJob;

	public RestoreItemTable()
	{
		super(new DefaultTableModel(new Object[] {""}, 0));
	}

	public void add(Item item)
	{
		items.add(item);
		((DefaultTableModel) getModel()).addRow(new Object[] {item});
	}

	public void sort(Comparator<Item> comparator)
	{
		items.sort(comparator);
		DefaultTableModel model = (DefaultTableModel) getModel();
		model.setRowCount(0);
		for (Item item : items)
		{
			model.addRow(new Object[] {item});
		}
	}

	public List<Item> getItems()
	{
		return items;
	}

	public BackupSet getSelectedBackupSet()
	{
		return selectedBackupSet;
	}

	public void setSelectedBackupSet(BackupSet selectedBackupSet)
	{
		this.selectedBackupSet = selectedBackupSet;
	}

	/** The folder that a copy of the restored data also goes to; null for none. */
	public File getCopyToRoot()
	{
		return copyToRoot;
	}

	public void setCopyToRoot(File copyToRoot)
	{
		this.copyToRoot = copyToRoot;
	}

	public Job getRestoreJob()
	{
		return restoreJob;
	}

	public void setRestoreJob(Job restoreJob)
	{
		this.restoreJob = restoreJob;
	}
}
