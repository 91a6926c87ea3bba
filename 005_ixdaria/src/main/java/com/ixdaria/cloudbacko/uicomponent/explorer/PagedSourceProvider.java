package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.obx.core.profile.OwnerInfo;

import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Lists the nodes under a tree node (loading them if need be) one page at a time.
 */
public class PagedSourceProvider
{
	protected final FileTreeNode parent;

	/** The profile the entries are listed for. */
	protected RestoreProfile profile;

	public PagedSourceProvider(FileTreeNode parent)
	{
		this.parent = parent;
	}

	/**
	 * Adds the nodes of page pageNo (from 1; -1 for the last) to nodes and returns the number of
	 * entries of all pages.
	 */
	public int loadPage(List<TreeNode> nodes, int pageNo, int pageSize, OwnerInfo ownerInfo)
	{
		parent.loadChildren();
		int total = parent.getChildCount();
		int pages = Math.max(1, (total + pageSize - 1) / pageSize);
		int from = ((pageNo < 0 ? pages : pageNo) - 1) * pageSize;
		for (int i = from; i >= 0 && i < total && i < from + pageSize; i++)
			nodes.add(parent.getChildAt(i));
		return total;
	}
}
