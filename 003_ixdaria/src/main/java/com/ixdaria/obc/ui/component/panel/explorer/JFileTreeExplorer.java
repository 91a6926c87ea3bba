package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Explorer tree over the local file systems: the computer at the root, the file system roots
 * under it, then their folders and files, loaded as they are opened.
 */
public class JFileTreeExplorer extends JTreeExplorer
{
	/**
	 * Prints the listing steps of the file nodes.
	 */
	public static boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.ui.explorer.debug"));

	public JFileTreeExplorer()
	{
		super();
	}

	/**
	 * The file system roots: the drives on Windows, "/" elsewhere.
	 */
	public static File[] listRoots()
	{
		File[] roots = File.listRoots();
		return (roots == null ? new File[0] : roots);
	}

	/**
	 * Whether one of the files has the given path.
	 */
	public static boolean containsPath(List files, String path)
	{
		if (files == null || path == null)
			return false;
		for (int i = 0; i < files.size(); i++)
		{
			Object o = files.get(i);
			if (o instanceof File && path.equals(((File) o).getPath()))
				return true;
		}
		return false;
	}

	protected ExplorerTreeNode createRootNode()
	{
		ArrayList roots = new ArrayList();
		File[] files = listRoots();
		for (int i = 0; i < files.length; i++)
			roots.add(files[i].getPath());
		FileExplorerTreeNode root = new FileExplorerTreeNode(new File(""), dataSource, SystemFileIcons.COMPUTER_ICON, "", true, false, true, false);
		for (int i = 0; i < files.length; i++)
			root.add(new FileExplorerTreeNode(files[i], dataSource, SystemFileIcons.getRootIcon(files[i]), SystemFileIcons.getDisplayName(files[i]), true, true, true, true));
		return root;
	}
}
