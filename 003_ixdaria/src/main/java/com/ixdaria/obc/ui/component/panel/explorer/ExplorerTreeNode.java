/*
 * Abstract Swing tree node for a file explorer, wrapping a user object that is usually a File and
 * building its children lazily and in pages. populate clears the children, lets the subclass fill
 * them through populateChildren, and gives each lazy directory child a PlaceholderNode so that it
 * can be expanded before it is loaded. loadChildren pages over the existing child nodes first and
 * then continues into the node's file listing, which loadFiles builds and sorts once through
 * listFiles; createChild wraps each file. Queries and actions on a node take a path from getPath2
 * and pass it to the BackupSet handler. They return false or do nothing when either the handler or
 * the path is missing.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.FileSorter;
import com.ixdaria.afc.util.LibraryUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ui.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree nodes.
 */
public abstract class ExplorerTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Icon for the node, either taken from the system icon of a File or passed in by the caller.
	 */
	protected Icon icon = null;

	/**
	 * Returned by toString, which the tree uses as the node label.
	 */
	protected String displayName = "";

	/**
	 * Only directories get a placeholder child in addPlaceholderChild.
	 */
	protected boolean directory = false;

	protected boolean loadable = true;

	protected boolean visible = true;

	/**
	 * When false, populate never runs, and the children are whatever was added directly.
	 */
	protected boolean lazy = false;

	/**
	 * Read by RestoreTreeNode.loadChildren to choose paged listing.
	 */
	protected boolean paged = false;

	/**
	 * Set by populate, so children are built at most once.
	 */
	protected boolean loaded = false;

	/**
	 * Set after the first loadFiles even when the listing is null, so the folder is listed once
	 * and later changes on disk are not picked up.
	 */
	protected boolean filesListed = false;

	/**
	 * Sorted listing cached by loadFiles; null when the user object is not a File or the listing
	 * failed.
	 */
	protected File[] files = null;

	/**
	 * Receives the path-based queries and actions; when null they return false or do nothing.
	 */
	protected BackupSet handler = null;

	public ExplorerTreeNode()
	{
	}

	public ExplorerTreeNode(Object job)
	{
		super(job);
	}

	/**
	 * Builds a lazy, loadable node for a File, taking its icon and label from the system file
	 * view.
	 */
	public ExplorerTreeNode(File f, BackupSet handler, boolean isDir, boolean isVisible)
	{
		this(f);
		this.handler = handler;
		this.icon = SystemFileIcons.getFileSystemIcon(f);
		this.displayName = SystemFileIcons.getDisplayName(f);
		this.directory = isDir;
		this.loadable = true;
		this.visible = isVisible;
		this.lazy = true;
	}

	public ExplorerTreeNode(Object job, BackupSet h, Icon i, String n, boolean isDir, boolean isLoadable, boolean isVisible, boolean isLazy)
	{
		this(job);

		this.handler = h;
		this.icon = i;
		this.displayName = n;
		this.directory = isDir;
		this.loadable = isLoadable;
		this.visible = isVisible;
		this.lazy = isLazy;
	}

	public Icon getIcon()
	{
		return this.icon;
	}

	/**
	 * Returns the File's path, or null for any other user object; RestoreTreeNode overrides this
	 * with its own key.
	 */
	protected String getPath2()
	{
		if (this.userObject != null && this.userObject instanceof File)
		{
			File f = (File) this.userObject;
			return f.getPath();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Packs two flags into 0 to 3, with bit 0 for system and bit 1 for read-only; for example, a
	 * read-only system file gives 3 and a plain file gives 0.
	 */
	protected static int toIconState(boolean isSystemFile, boolean isReadOnly)
	{
		if (isReadOnly)
		{
			return isSystemFile ? 3 : 2;
		}
		else
		{
			return isSystemFile ? 1 : 0;
		}
	}

	protected int getIconState()
	{
		return ExplorerTreeNode.toIconState(this.isSystemFile(), this.isReadOnly());
	}

	public boolean isDirectory3()
	{
		return this.directory;
	}

	public boolean isAccessible()
	{
		String p = this.getPath2();
		// Without a handler or a non-empty path the node counts as not accessible.
		if (this.handler == null || p == null || "".equals(p))
		{
			return false;
		}
		File f = new File(p);
		return this.handler.isAccessible(f);
	}

	protected boolean isReadOnly()
	{
		String p = this.getPath2();
		if (this.handler == null || p == null || "".equals(p))
		{
			return false;
		}
		return this.handler.isReadOnly(p);
	}

	public boolean isLoadable()
	{
		return this.loadable;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	protected boolean isSystemFile()
	{
		String p = this.getPath2();
		if (this.handler == null || p == null || "".equals(p))
		{
			return false;
		}
		return this.handler.isSystemFile(p);
	}

	public static File[] listFiles(File str)
	{
		File[] files = null;
		if (JFileTreeExplorer.debug)
		{
			System.out.println("[ExplorerTreeNode.listFiles] " + str);
		}
		if (str != null)
		{
			// A library folder is listed as the folders it contains
			try
			{
				LibraryUtil lu = EventBus.getLibraryUtil();
				if (lu != null)
				{
					String strFileName = str.getPath();
					if (lu.isLibrary(strFileName))
					{
						ArrayList listLibraries = new ArrayList();
						lu.getLibraryFolders(listLibraries, strFileName);

						// An empty library falls through to the plain listing below, and any error
						// while checking for a library is swallowed in the same way.
						if (!listLibraries.isEmpty())
						{
							File[] libraryFiles = new File[listLibraries.size()];
							for (int index = 0; index < listLibraries.size(); index++)
								libraryFiles[index] = new File(listLibraries.get(index).toString());
							files = libraryFiles;
							return files;
						}
					}
				}
			}
			catch (Throwable th)
			{

			}

			if (JFileTreeExplorer.debug)
			{
				System.out.println("[ExplorerTreeNode.listFiles] f.listFiles()");
			}
			// File.listFiles yields null for a non-directory or on an I/O error.
			files = str.listFiles();
			if (files == null || files.length == 0)
			{
				if (JFileTreeExplorer.debug)
				{
					System.out.println("[ExplorerTreeNode.listFiles] SystemFile.getFileSystemView().getFiles");
				}
				// When the plain listing is null or empty, the FileSystemView listing is tried,
				// with hidden files left out.
				files = SystemFileIcons.getFileSystemView().getFiles(str, true);
			}
		}

		return files;
	}

	public int getFileCount()
	{
		// Lists the files on first use, so a count call can touch the disk.
		this.loadFiles();
		if (this.files == null)
		{
			return 0;
		}
		else
		{
			return this.files.length;
		}
	}

	/**
	 * Appends subnodes and/or files to the given collection.
	 * 
	 * @param nodes A collection to which subnodes and/or files are appended.
	 * @param beginIndex The begin index.
	 * @param maxCount The maximum amount of subnodes and/or files to append.
	 * @return The total number of files of this node, or -1 if the arguments are invalid.
	 */
	public int loadChildren(Collection nodes, int beginIndex, int maxCount)
	{
		if (nodes == null || beginIndex < 0 || maxCount <= 0)
		{
			return -1;
		}
		// Builds the child nodes first so that listCount reflects them.
		this.populate();
		int itemCount = 0;
		int listCount = this.getChildCount();
		
		int index = beginIndex;
		if (beginIndex < listCount)
		{
			while (index < listCount && itemCount < maxCount)
			{
				TreeNode node = this.getChildAt(index);
				nodes.add(node);
				++itemCount;
				++index;
			}
		}
		// For example, with 3 child nodes, beginIndex 1 and maxCount 5, children 1 and 2 are added
		// and appendFiles starts at index 3 with 3 slots left; the result is the file count, not
		// the number added.
		return this.appendFiles(nodes, index, maxCount - itemCount);
	}

	/**
	 * Wraps each file in a new non-lazy node on every call without adding it to this node, and
	 * returns the full file count whatever number was appended.
	 */
	protected int appendFiles(Collection nodes, int beginIndex, int maxCount)
	{
		int itemCount = 0;
		int listCount = this.getFileCount();
		int index = beginIndex;
		while (index < listCount && itemCount < maxCount)
		{
			File file = this.files[index];
			ExplorerTreeNode node = this.createChild(file, false);
			nodes.add(node);
			++itemCount;
			++index;
		}
		return listCount;
	}

	protected abstract ExplorerTreeNode createChild(Object job, boolean isLazy);

	/**
	 * Synchronized so that concurrent callers list the folder only once; Platform.ascendingSort is
	 * read at that first listing.
	 */
	protected synchronized void loadFiles()
	{
		if (this.filesListed)
		{
			return;
		}
		if (this.userObject instanceof File)
		{
			File str = (File) this.userObject;
			this.files = ExplorerTreeNode.listFiles(str);
		}
		if (this.files != null)
		{
			if (Platform.ascendingSort)
			{
				FileSorter.sortAscending(this.files);
			}
			else
			{
				FileSorter.sortDescending(this.files);
			}
		}
		this.filesListed = true;
	}

	public String toString()
	{
		return this.displayName;
	}

	protected void restore() throws ExplorerException2
	{
		String p = this.getPath2();
		if (this.handler == null || p == null || "".equals(p))
		{
			return;
		}
		this.handler.restore(p);
	}

	/**
	 * Does nothing without a handler or path; restore and export below follow the same rule.
	 */
	protected void delete() throws ExplorerException2
	{
		String p = this.getPath2();
		if (this.handler == null || p == null || "".equals(p))
		{
			return;
		}
		this.handler.delete(p);
	}

	protected void export() throws ExplorerException2
	{
		String p = this.getPath2();
		if (this.handler == null || p == null || "".equals(p))
		{
			return;
		}
		this.handler.export(p);
	}

	/**
	 * Lazily populates this node: removes all children, calls populateChildren and adds a placeholder child to each
	 * child node which is lazy itself.
	 * 
	 * @return true if this node was populated; false if it is already loaded or not lazy.
	 */
	public boolean populate()
	{
		if (this.loaded || !this.lazy)
		{
			return false;
		}
		// Clearing first drops the placeholder added by the parent before the real children are
		// built.
		this.removeAllChildren();
		this.populateChildren();
		Enumeration enumeration = this.children();
		while (enumeration.hasMoreElements())
		{
			Object c = enumeration.nextElement();
			// Children that are not ExplorerTreeNodes, or are not lazy, get no placeholder.
			if (!(c instanceof ExplorerTreeNode) || !((ExplorerTreeNode) c).lazy)
			{
				continue;
			}
			((ExplorerTreeNode) c).addPlaceholderChild();
		}
		this.loaded = true;
		return true;
	}

	/**
	 * Populates the children of this node.
	 */
	protected abstract void populateChildren();

	/**
	 * Only directories get the placeholder, so files show as leaves; populate removes it when the
	 * node is first loaded.
	 */
	public void addPlaceholderChild()
	{
		if (!this.directory)
		{
			return;
		}
		this.add(new PlaceholderNode(this));
	}
}
