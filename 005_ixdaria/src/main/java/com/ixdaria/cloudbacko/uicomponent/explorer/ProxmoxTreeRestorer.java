/*
 * Builds a restore tree of ProxmoxRestoreNode nodes, root included, where each child gets an icon
 * chosen by its Proxmox node type and its name without the type prefix. A selection change first
 * refills the item table through the base class, then passes the selected node to the listener, if
 * one is set.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.pve.PveConstant;
import com.ixdaria.afc.pve.PveIcons;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import javax.swing.Icon;

/**
 * The restore tree of a Proxmox VE set: hosts, virtual machines and their disks, shown by their
 * names without the type prefixes. The chosen node is reported to the listener.
 */
public class ProxmoxTreeRestorer extends FileTreeBase
{
	/**
	 * Null until setListener is called, so earlier selections reach no listener.
	 */
	private TreeNodeListener listener;

	public ProxmoxTreeRestorer(RestoreItemTable table, RestoreSet restoreSet)
	{
		super(table, restoreSet);
	}

	public static boolean isVmNode(RestoreFile file)
	{
		return PveConstant.getNodeType(file) == PveConstant.NodeType.VM;
	}

	public void setListener(TreeNodeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onSelectionChanged() throws Exception
	{
		super.onSelectionChanged();
		// getSelectedNode is null when the selection was cleared, so clearing it reports nothing.
		if (listener != null && getSelectedNode() != null)
			listener.nodeSelected(getSelectedNode());
	}

	@Override
	protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
	{
		// The root and visibility flags are not passed to the node.
		return new ProxmoxRestoreNode(file, profile, nodeIcon, text, isRestorable, isSelectable);
	}

	static class ProxmoxRestoreNode extends TreeNodeBase
	{
		ProxmoxRestoreNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRestorable, boolean isSelectable)
		{
			super(file, profile, icon, text, isRestorable, isSelectable);
		}

		@Override
		protected FileTreeNode createChildNode(RestoreFile file)
		{
			PveConstant.NodeType type = PveConstant.getNodeType(file);
			// A type other than host, VM or disk file gets a null icon.
			Icon icon = type == PveConstant.NodeType.NODE ? PveIcons.SERVER : type == PveConstant.NodeType.VM ? PveIcons.VM : type == PveConstant.NodeType.VMDISK_FILE ? PveIcons.DISK : null;
			// Every child is made restorable and selectable, whatever its type.
			return new ProxmoxRestoreNode(file, profile, icon, PveConstant.NodeType.removePrefix(file.getName()), true, true);
		}

		@Override
		protected ExplorerNode createNodeForObject(Object obj, boolean expand)
		{
			return obj instanceof RestoreFile ? createChildNode((RestoreFile) obj) : null;
		}
	}
}
