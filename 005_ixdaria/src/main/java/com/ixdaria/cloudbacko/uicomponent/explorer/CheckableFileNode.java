/*
 * A restore tree node that keeps its own checked flag instead of relying only on the base check
 * state; FileTreePanel uses it as the root when the root's ext type is "USERS". selectAllState
 * moves the flag and the children through the check states, and the partial and overall states are
 * worked out from the RestoreFileNode children. New child nodes are built through the
 * RestoreFileNode factories, so children are plain RestoreFileNode instances that share this
 * node's profile.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.profile.ChainedProfileFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public class CheckableFileNode extends RestoreFileNode
{
	private boolean checked = false;

	public CheckableFileNode(RestoreFile r, com.ixdaria.cloudbacko.core.profile.RestoreSet rs, Icon icon, String displayName, boolean expandable, boolean selectable, boolean highlighted, boolean disabled, com.ixdaria.cloudbacko.core.profile.RestoreSet ridp, ChainedProfileFilter profile)
	{
		super(r, rs, icon, displayName, expandable, selectable, highlighted, disabled, ridp, profile);
	}

	/**
	 * Loads the children if needed and then returns a fresh list holding only the RestoreFileNode
	 * children; any other TreeNode child is skipped.
	 */
	private List<RestoreFileNode> getChildNodes()
	{
		List<RestoreFileNode> childNodes = new ArrayList<RestoreFileNode>();
		ensureChildrenLoaded();

		for (int i = 0; i < getChildCount(); i++)
		{
			TreeNode child = getChildAt(i);
			if (child instanceof RestoreFileNode)
			{
				childNodes.add((RestoreFileNode) child);
			}
		}

		return childNodes;
	}

	@Override
	public void selectAllState()
	{
		// Each current state maps to one action: 0 sets the flag and asks every child to check
		// all, 1 clears the flag and marks the children selected, 2 only marks the children
		// selected, 3 only clears the flag, and any other value does nothing.
		int state = getCheckState();
		if (state == 0)
		{
			checked = true;
			getChildNodes().forEach(TreeNodeBase::checkAll);
		}
		else if (state == 1)
		{
			checked = false;
			getChildNodes().forEach(TreeNodeBase::selected);
		}
		else if (state == 2)
		{
			getChildNodes().forEach(TreeNodeBase::selected);
		}
		else if (state == 3)
		{
			checked = false;
		}
	}

	/**
	 * Any partially checked child makes this node partial at once. Otherwise the node is partial
	 * only when the children are mixed; for example, one checked and one unchecked gives true,
	 * while all checked, none checked or no children gives false.
	 */
	@Override
	protected boolean isPartiallyChecked()
	{
		boolean partiallyChecked = false;

		boolean allChecked = true;

		for (RestoreFileNode child : getChildNodes())
		{
			if (child.isPartiallyChecked())
			{
				return true;
			}
			else
			{
				if (child.isCheckedState())
				{
					partiallyChecked = true;
				}
				else
				{
					allChecked = false;
				}
			}
		}

		return partiallyChecked && !allChecked;
	}

	@Override
	protected boolean isCheckedState()
	{
		return checked;
	}

	@Override
	protected int getCheckState()
	{
		int rtn = super.getCheckState();
		// allMatch is true on an empty stream, so a node with no RestoreFileNode children that the
		// base reports as state 1 is reset to 0 and its flag cleared.
		if (rtn == 1 && getChildNodes().stream().allMatch(child -> child.getCheckState() == 0))
		{
			checked = false;
			return 0;
		}
		return rtn;
	}

	@Override
	protected void checkAll()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void selected()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Both factory overrides hand off to the RestoreFileNode helpers, so each child gets this
	 * node's restore set and profile.
	 */
	@Override
	protected FileTreeNode createNodeFor(RestoreFile childFile)
	{
		return super.createChildNode(childFile);
	}

	@Override
	protected ExplorerNode createNodeForObject(Object obj, boolean expand)
	{
		return super.getChildNode(obj, expand);
	}

}
