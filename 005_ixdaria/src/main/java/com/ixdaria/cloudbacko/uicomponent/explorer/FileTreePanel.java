/*
 * A file tree panel for restore browsing that builds its root from a given RestoreFileNode, using
 * a CheckableFileNode for a "USERS" root and a plain RestoreFileNode otherwise. The root gets the
 * panel's user filter and is reloaded from scratch. Files then added through addFileNode become
 * children of that root and are marked available when GwsRestoreUtil reports them restorable.
 * Selection and collapse events run the base handling first and are then forwarded to an optional
 * TreeNodeListener. setRootNode has to run before files are added, because addNode returns
 * silently while there is no root.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.google.workspace.GwsExtTypes;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.GwsRestoreUtil;
import com.ixdaria.obx.core.profile.ChainedProfileFilter;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public class FileTreePanel extends FileTreeBase implements GwsExtTypes
{
	/**
	 * Handed to the root node in setRootNode; while it is null, RestoreFileNode.populate does not
	 * narrow the USERS listing.
	 */
	private final String userFilter;

	private TreeNodeListener listener;

	private ChainedProfileFilter profile;

	public FileTreePanel(RestoreItemTable t, RestoreSet ridp, ChainedProfileFilter profile, String userFilter)
	{
		super(t, ridp);
		this.profile = profile;
		this.userFilter = userFilter;
	}

	/**
	 * Rethrows any exception from the base as an unchecked RuntimeException that keeps the message
	 * and cause, so setRootNode can call it inline.
	 */
	@Override
	public RestoreSet getProfileSet()
	{
		try
		{
			return super.getProfileSet();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	protected void addFileNode(RestoreFile r)
	{
		addNode(r, GwsRestoreUtil.isRestorable(r));
	}

	/**
	 * Returns without change when there is no root or no file, or when the root's factory yields
	 * null. With select true the node is marked available before it is added under the root.
	 */
	protected void addNode(RestoreFile r, boolean select)
	{
		if (rootNode == null || r == null)
		{
			return;
		}

		FileTreeNode childNode = rootNode.createNodeFor(r);
		if (childNode == null)
		{
			return;
		}

		if (select)
			childNode.markAvailable();

		rootNode.add(childNode);
	}

	@Override
	protected FileTreeNode createNode(RestoreFile r, RestoreSet rs, Icon icon, String displayName, boolean expandable, boolean selectable, boolean highlighted, boolean disabled)
	{
		// Passes this panel's profile filter into every node it builds, so children listed under
		// it use the same filter.
		return RestoreFileNode.createIconNode(r, rs, icon, displayName, expandable, selectable, highlighted, disabled, restoreSet, profile);
	}

	@Override
	protected void onSelectionChanged(TreeSelectionEvent e)
	{
		// Events with no new lead path, or whose last path component is not an ExplorerNode, are
		// dropped before the base handler or the listener runs.
		TreePath newLsp = e.getNewLeadSelectionPath();
		if (newLsp == null)
		{
			return;
		}

		Object userObject = newLsp.getLastPathComponent();
		if (!(userObject instanceof ExplorerNode))
		{
			return;
		}

		super.onSelectionChanged(e);
		if (listener != null)
			listener.nodeSelected(userObject);
	}

	@Override
	protected void onNodeCollapsed(ExplorerNode parent)
	{
		super.onNodeCollapsed(parent);
		if (listener != null)
			listener.nodeCollapsed();
	}

	@Override
	protected void onMouseClicked(MouseEvent e, ExplorerNode node)
	{
		super.onMouseClicked(e, node);
		// The action button is disabled after every click, whatever the base handler did.
		actionButton.setEnabled(false);
	}

	public void setListener(TreeNodeListener listener)
	{
		this.listener = listener;
	}

	public FileTreeNode getRootNode()
	{
		return rootNode;
	}

	/**
	 * Copies the file, formatted name and icon from r into a new root that is expandable,
	 * selectable, not highlighted and disabled. Old children are removed before loading, so
	 * nothing from an earlier root remains.
	 */
	public void setRootNode(RestoreFileNode r)
	{
		try
		{
			RestoreFile f = r.getFile();
			String displayName = r.formatName(f, r.getNameFormat());
			Icon icon = r.getIcon();
			if ("USERS".equals(f.getExtType()))
			{
				rootNode = new CheckableFileNode(f, getProfileSet(), icon, displayName, true, true, false, true, restoreSet, profile);
			}
			else
			{
				rootNode = createNode(f, getProfileSet(), icon, displayName, true, true, false, true);
			}

			if (rootNode instanceof RestoreFileNode)
			{
				((RestoreFileNode) rootNode).setUserFilter(userFilter);
				rootNode.removeAllChildren();
				rootNode.loadChildren();
			}
		}
		catch (Exception e)
		{
			// On failure the error is printed and rethrown as RuntimeException; rootNode keeps its
			// earlier value if the failure came before assignment.
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Empties the scroll pane's viewport only; rootNode keeps its value.
	 */
	public void clearView()
	{
		scrollPane.getViewport().removeAll();
	}

	@Override
	protected ExplorerNode getSelectedNode()
	{
		// Returns the root whenever one is set, whatever is actually selected; the base selection
		// is used only while no root exists.
		if (rootNode != null)
		{
			return rootNode;
		}
		else
		{
			return super.getSelectedNode();
		}
	}
}
