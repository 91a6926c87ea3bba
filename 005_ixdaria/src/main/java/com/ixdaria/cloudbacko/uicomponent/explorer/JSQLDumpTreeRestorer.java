package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import javax.swing.Icon;

/**
 * The restore tree of a database set whose backup holds one dump file per database under a folder
 * named after the set type ("MySQL/sales.sql"); subclasses make the nodes of their database kind.
 */
public abstract class JSQLDumpTreeRestorer extends FileTreeBase
{
	protected JSQLDumpTreeRestorer(RestoreItemTable table, RestoreSet restoreSet)
	{
		super(table, restoreSet);
	}

	/** The root stands for the set type's folder, so choosing it restores every database. */
	@Override
	protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
	{
		return createFileTreeNode(file == null ? new SQLDumpRestorerTreeNode.RestoreRootFile(restoreSet.getType()) : file, profile, nodeIcon, text, isRoot, isVisible, isRestorable, isSelectable);
	}

	protected abstract FileTreeNode createFileTreeNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable);

	/**
	 * A node of a database restore tree: a database's dump shows as the database's name.
	 */
	public static abstract class SQLDumpRestorerTreeNode extends FileTreeNode
	{
		protected final RestoreSet restoreSet;

		/** The node of an entry listed under the entry parentValue. */
		public SQLDumpRestorerTreeNode(RestoreFile file, RestoreProfile profile, Object parentValue, RestoreSet restoreSet)
		{
			this(file, profile, null, null, false, true, true, true, restoreSet);
			if (parentValue instanceof RestoreFile)
				file.setParentRestoreFile((RestoreFile) parentValue);
		}

		public SQLDumpRestorerTreeNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable, RestoreSet restoreSet)
		{
			super(file, profile, icon, text, isRoot, isVisible, isRestorable, isSelectable);
			this.restoreSet = restoreSet;
			if (text == null && file != null)
			{
				String name = getFileName(file.getFullPath());
				nodeText = isDatabaseNode(file) ? formatDatabaseName(name) : name;
			}
		}

		/** The name of the entry at a path with '/' separators. */
		protected String getFileName(String unifiedPath)
		{
			return unifiedPath.substring(unifiedPath.lastIndexOf('/') + 1);
		}

		/** The shown name of a database dump of the given file name. */
		protected String formatDatabaseName(String dbName)
		{
			return dbName;
		}

		/** Whether an entry is a database's dump. */
		protected abstract boolean isDatabaseNode(RestoreFile file);

		protected FileTreeNode createFileNode(RestoreFile file)
		{
			return createChildNode(file);
		}

		/** At the root, also counts the databases in the backup. */
		@Override
		public boolean loadChildren()
		{
			if (!super.loadChildren())
				return false;
			if (userObject instanceof RestoreRootFile)
			{
				int count = 0;
				for (int i = 0; i < getChildCount(); i++)
				{
					if (isDatabaseNode(((FileTreeNode) getChildAt(i)).getRestoreFile()))
						count++;
				}
				((RestoreRootFile) userObject).dbCount = count;
			}
			return true;
		}

		/**
		 * The set type's folder in the backup, with the number of databases found under it.
		 */
		public static class RestoreRootFile extends RestoreFile
		{
			private int dbCount;

			public RestoreRootFile(String setType)
			{
				setFullPath(setType);
				setCanonicalPath(setType);
				setType("T");
			}

			public int getDBCount()
			{
				return dbCount;
			}
		}
	}
}
