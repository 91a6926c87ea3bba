/*
 * Tree for database restore items that builds DatabaseRestoreTreeNode children under the root. Its
 * static checks decide which files a user may select, and both the explorer and the nodes call
 * them.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiRes;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import javax.swing.Icon;

public class DatabaseRestoreTree extends FileTreeBase
{

	public DatabaseRestoreTree(RestoreItemTable vTable, RestoreSet vPanel)
	{
		super(vTable, vPanel);
	}

	@Override
	protected void addChildNode(RestoreFile aFileRestoreInfo)
	{
		// A null root, a null file or a null child from createChildNode leaves the tree unchanged.
		if (rootNode == null || aFileRestoreInfo == null)
		{
			return;
		}

		FileTreeNode aChild = rootNode.createChildNode(aFileRestoreInfo);
		if (aChild == null)
		{
			return;
		}
		aChild.initialize();
		rootNode.add(aChild);
	}

	@Override
	protected FileTreeNode createFileNode(RestoreFile userObject, RestoreProfile wProfile, Icon icon, String name, boolean isImport, boolean isData, boolean isDir, boolean isLeafNode)
	{
		// By position, isImport fills the node's selectable parameter and isData fills
		// forcedSelectable.
		return new DatabaseRestoreTreeNode(userObject, wProfile, icon, name, isImport, isData, isDir, isLeafNode, restoreSet);
	}

	public static void validateFile(RestoreSet panel, RestoreFile file) throws InvalidUserSelectException
	{
		if (panel == null || file == null)
		{
			return;
		}

		if (!isFileSelectable(file, panel))
		{
			throw new InvalidUserSelectException(UiRes.messages.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", UiRes.messages.getMessage("CAN_ONLY_SELECT_DB_NODE_MSG")));
		}
	}

	/**
	 * When restore-all is on, every file is selectable. Otherwise only files whose ext type is
	 * DATABASE_TYPE are, so a null ext type yields false.
	 */
	public static boolean isFileSelectable(RestoreFile pFile, RestoreSet panel)
	{
		if (panel.isRestoreAll())
		{
			return true;
		}

		return "DATABASE_TYPE".equals(pFile.getExtType());
	}
}
