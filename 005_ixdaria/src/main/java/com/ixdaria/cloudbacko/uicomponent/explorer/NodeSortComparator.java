/*
 * Orders tree nodes for a page, and both must be DatabaseRestoreTreeNode or
 * IllegalArgumentException is thrown. Lower ext-type priority comes first, and equal priorities
 * fall back to a case-insensitive display-name order.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.microsoft.MSSQLBackupManager;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

class NodeSortComparator implements Comparator
{
	NodeSortComparator()
	{

	}

	public int compareNodes(TreeNode n1, TreeNode n2)
	{
		if (!(n1 instanceof DatabaseRestoreTreeNode))
		{
			throw new IllegalArgumentException("[JMSSQLVSSRestorer.sortTableNode] n1 is not instance of JMSSQLVSSTreeRestorer.MSSQLVSSRestorerTreeNode");
		}
		if (!(n2 instanceof DatabaseRestoreTreeNode))
		{
			throw new IllegalArgumentException("[JMSSQLVSSRestorer.sortTableNode] n2 is not instance of JMSSQLVSSTreeRestorer.MSSQLVSSRestorerTreeNode");
		}
		RestoreFile fileRestoreInfo1 = ((DatabaseRestoreTreeNode)n1).getRestoreFile();
		RestoreFile fileRestoreInfo2 = ((DatabaseRestoreTreeNode)n2).getRestoreFile();
		String extType1 = fileRestoreInfo1.getExtType();
		String extType2 = fileRestoreInfo2.getExtType();
		int priority1 = MSSQLBackupManager.getExtTypePriority(extType1, fileRestoreInfo1.getName());
		int priority2 = MSSQLBackupManager.getExtTypePriority(extType2, fileRestoreInfo2.getName());
		// Priorities 1 and 3 return -1, and 3 against 1 returns 1; only the sign is returned,
		// never the difference.
		if (priority1 == priority2)
		{
			// Sort with the display name.
			return fileRestoreInfo1.getDisplayName().compareToIgnoreCase(fileRestoreInfo2.getDisplayName());
		}
		else
		{
			if (priority1 < priority2)
			{
				return -1;
			}
			return 1;
		}
	}

	@Override
	public int compare(Object n1, Object n2)
	{
		// As a raw Comparator, it fails with ClassCastException on an argument that is not a
		// TreeNode, before the type check runs.
		return compareNodes((TreeNode)n1, (TreeNode)n2);
	}
}
