/*
 * A tree node that lists a directory from disk through the superclass and merges in child paths
 * from a backup set. Paths not found on disk become ExplorerFile entries, and their directory flag
 * is inferred from the path. loadFiles is synchronized and runs once, guarded by filesListed.
 * createChild passes the same childPaths down, and each child filters them to its own subtree.
 * populateChildren adds only directory entries as child nodes and relies on the sort that puts
 * them first.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.FileArrays;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Platform;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.Icon;

public class FileExplorerTreeNode
	extends ExplorerTreeNode
{
	/**
	 * Shared by all nodes. While false, isFileSystemFile reports every file as a file-system file.
	 * It is also set to false after the first failed reflective lookup.
	 */
	public static boolean fileSystemCheckEnabled = false;
	/**
	 * Only paths under this node's File path, or all of them when the user object is not a File.
	 * Null means there is nothing to merge.
	 */
	protected ArrayList childPaths = null;

	public FileExplorerTreeNode()
	{
		super();
	}

	public FileExplorerTreeNode(Object f, ArrayList ch)
	{
		super(f);
		setChildPaths(ch);
	}

	public FileExplorerTreeNode(File f, BackupSet h, boolean p, boolean v, ArrayList ch)
	{
		super(f, h, p, v);
		loadable = isFileSystemFile(f);
		setChildPaths(ch);
	}

	public FileExplorerTreeNode(Object f, BackupSet h, Icon i, String n, boolean b, boolean p, boolean v, boolean l)
	{
		super(f, h, i, n, b, p, v, l);
		ArrayList ch = null;
		if (h != null)
		{
			// The root node's child paths are the backup set's source paths followed by its
			// additional source paths.
			ch = new ArrayList(h.getSourcePaths());
			ch.addAll(h.getAdditionalSourcePaths());
		}
		setChildPaths(ch);
	}

	public FileExplorerTreeNode(Object f, BackupSet h, Icon i, String n, boolean b, boolean p, boolean v, boolean l, ArrayList ch)
	{
		super(f, h, i, n, b, p, v, l);
		setChildPaths(ch);
	}

	protected void setChildPaths(ArrayList ch)
	{
		childPaths = filterChildPaths(ch);
		// Links are not expanded lazily
		Object obj = getUserObject();
		if(obj != null)
		{
			if(obj instanceof File)
			{
				File f = (File)obj;
				if(SystemFileIcons.isSupportedLink(f))
				{
					lazy = false;
				}
			}
		}
	}

	protected ArrayList filterChildPaths(ArrayList allC)
	{
		if (allC == null)
			return null;
		// A node that is not a File, such as a root, keeps the whole list so that its children can
		// filter it.
		if (!(userObject instanceof File))
		{
			return allC;
		}
		ArrayList c = new ArrayList();
		String p = ((File)userObject).getPath();
		for (int i = 0; i < allC.size(); i++)
		{
			Object n = allC.get(i);
			if (n instanceof String)
			{
				String e = (String)n;
				if (JTreeExplorer.isChildPath(p, e))
					c.add(e);
			}
		}
		return c;
	}

	protected synchronized void loadFiles()
	{
		if (filesListed)
		{
			return;
		}
		// Synthetic ExplorerFile entries and supported links are not listed from disk. Their
		// children come only from childPaths.
		if (!(userObject instanceof ExplorerFile) && !(userObject instanceof File && SystemFileIcons.isSupportedLink((File)userObject)))
		{
			super.loadFiles();
		}
		// With no child paths, the disk listing stands as it is.
		if (childPaths == null)
		{
			filesListed = true;
			return;
		}

		// merge childPaths into files
		ArrayList tempL = new ArrayList();
		// files may be null when the superclass listing was skipped.
		int nl = (files != null ? files.length : 0);
		for (int i = 0; i < nl; i++)
		{
			tempL.add(files[i]);
		}
		for (int i = 0; i < childPaths.size(); i++)
		{
			Object n = childPaths.get(i);
			if (n instanceof String)
			{
				String e = (String)n;
				// Paths that are already in the listing are not added again.
				if (!JFileTreeExplorer.containsPath(tempL, e))
				{
					String p = (userObject instanceof File) ? ((File)userObject).getPath() : null;
					// The search starts one character past the parent path. For example, parent
					// C:\data and e = C:\data\a\b.txt finds the separator at index 9, so e becomes
					// C:\data\a and is a directory. For e = C:\data\c.txt no separator is found,
					// so dioff is -1.
					int dioff = (p != null) ? e.indexOf(PathUtil.getSeparator(e), p.length() + 1) : -1;
					if (dioff >= 0)
						e = (e.substring(0, dioff));
					boolean isDir = (dioff >= 0);
					if (!isDir)
					{
						// A path with no further separator still counts as a directory if a later
						// child path lies beneath it.
						for (int k = i + 1; k < childPaths.size(); k++)
						{
							if (JTreeExplorer.isChildPath(e, (String)childPaths.get(k)))
							{
								isDir = true;
								break;
							}
						}
					}
					tempL.add(new ExplorerFile(e, isDir));
				}
			}
		}

		// Sorting runs only when entries were added. Windows uses its own ordering and other
		// platforms use the default one.
		if (tempL.size() > nl)
		{
			files = (File[])tempL.toArray(new File[0]);
			if (Platform.isWindows == true)
			{
				FileArrays.sortWindows(files);
			}
			else
			{
				FileArrays.sortDefault(files);
			}
		}
		filesListed = true;
	}

	protected ExplorerTreeNode createChild(Object f, boolean p)
	{
		if (!(f instanceof File))
		{
			// A child that is not a File gets the unfiltered child paths.
			return new FileExplorerTreeNode(f, childPaths);
		}
		if (f instanceof ExplorerFile)
		{
			ExplorerFile ef = (ExplorerFile)f;
			// A synthetic entry takes its icon and display name from the ExplorerFile.
			return new FileExplorerTreeNode((File)f, handler, ef.getIcon(), ef.getName(), p, true, isVisible(), true, childPaths);
		}
		// A real file goes through the constructor that sets loadable with isFileSystemFile.
		return new FileExplorerTreeNode((File)f, handler, p, isVisible(), childPaths);
	}

	protected void populateChildren()
	{
		int iToBeInsert = getFileCount();

		if (iToBeInsert <= 0)
		{
			return;
		}

		if (JFileTreeExplorer.debug)
			System.out.println("[info][JFileTreeExplorer.insertAllChlidren] chlidrenList.length: " + files.length);

		for (int i = 0; i < files.length; i++)
		{
			if (JFileTreeExplorer.debug)
			{
				System.out.println("[info][JFileTreeExplorer.insertAllChlidren] " + i + ": " + files[i].getPath());
				System.out.println("[info][JFileTreeExplorer.insertAllChlidren] isDirectory(): " + files[i].isDirectory());
				System.out.println("[info][JFileTreeExplorer.insertAllChlidren] isFile(): " + files[i].isFile());
			}

			// We have sorted the files which are in the list,
			// so the directories are always in the front of the list
			if (!files[i].isDirectory())
			{
				// The first entry that is not a directory ends the loop, so plain files never
				// become tree children here.
				break;
			}

			if (JFileTreeExplorer.debug)
			{
				System.out.println("[info][JFileTreeExplorer.insertAllChlidren] Insert to Directory Tree Node.");
			}

			add(createChild(files[i], true));
		}
	}

	/**
	 * <b>isFileSystemFile</b> <i>Returns true if the file is part of a file
	 * system, as reported by FileSystemView.isFileSystem</i>
	 * 
	 * @param f
	 * @return boolean true if part of a file system, false otherwise
	 */
	protected static boolean isFileSystemFile(File f)
	{
		if (!fileSystemCheckEnabled)
		{
			return true;
		}
		else if (SystemFileIcons.isValidFile(f) || f.getName().endsWith(".lnk"))
		{
			return true;
		}
		else
		{
			boolean result = true;
			try
			{
				// isFileSystem is looked up by reflection. If any exception occurs, checking is
				// switched off for every node and this call returns true.
				Class clazz = Class.forName("javax.swing.filechooser.FileSystemView");
				Method methodIsFileSystem = clazz.getMethod("isFileSystem", new Class[]
					{
					File.class
				});
				Object[] params = new Object[]
				{
					f
				};
				result = ((Boolean)methodIsFileSystem.invoke(SystemFileIcons.getFileSystemView(), params)).booleanValue();
			}
			catch (Exception e)
			{
				// stop checking once the lookup fails
				fileSystemCheckEnabled = false;
			}
			return result;
		}
	}
}
