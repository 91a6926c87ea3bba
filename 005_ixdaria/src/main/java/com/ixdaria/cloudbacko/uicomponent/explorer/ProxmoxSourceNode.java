package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.pve.PveConstant;
import com.ixdaria.afc.pve.PveNode;
import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A node of the Proxmox VE source tree. Its children are the source's nodes below it, and a node
 * for each selected or deselected path below it that the source no longer lists. Its path in the
 * backup set is the node's prefixed path.
 */
public class ProxmoxSourceNode extends ExplorerNode
{
	/** The selected and deselected paths of the set at or below this node. */
	private final List<String> paths;

	public ProxmoxSourceNode(PveNode info, BackupSet backupSet, Icon icon, String text, boolean expandable, boolean selectable, boolean checkable, boolean childrenLoadable, List<String> paths)
	{
		super(info, backupSet, icon, text, expandable, selectable, checkable, childrenLoadable);
		this.paths = paths == null ? new ArrayList<String>() : paths;
	}

	@Override
	protected String getFilePath()
	{
		return userObject instanceof PveNode ? ((PveNode) userObject).getPrefixedPath() : null;
	}

	@Override
	protected void populate()
	{
		String path = getFilePath();
		if (path == null)
			return;
		List<String> listed = new ArrayList<String>();
		for (PveNode child : ((PveNode) userObject).getChildren())
		{
			listed.add(child.getPrefixedName());
			add(newNode(child, child.isExpandable(), child.isSelectable(), child.hasChildren()));
		}
		for (String p : paths)
		{
			if (!p.startsWith(path + "/"))
				continue;
			String name = p.substring(path.length() + 1);
			name = name.indexOf('/') < 0 ? name : name.substring(0, name.indexOf('/'));
			if (listed.contains(name))
				continue;
			listed.add(name);
			String childPath = path + "/" + name;
			boolean below = paths.stream().anyMatch(q -> q.startsWith(childPath + "/"));
			add(newNode(new ProxmoxNodeInfo(name, childPath), below, true, below));
		}
	}

	private ProxmoxSourceNode newNode(PveNode node, boolean expandable, boolean selectable, boolean childrenLoadable)
	{
		PveConstant.NodeType type = node.getNodeType();
		Icon icon = type == PveConstant.NodeType.NODE ? ProxmoxTreeExplorer.serverIcon : type == PveConstant.NodeType.VM ? ProxmoxTreeExplorer.vmIcon : ProxmoxTreeExplorer.diskIcon;
		return new ProxmoxSourceNode(node, backupSet, icon, node.getName(), expandable, selectable, checkable, childrenLoadable, pathsUnder(node.getPrefixedPath()));
	}

	private List<String> pathsUnder(String path)
	{
		List<String> result = new ArrayList<String>();
		for (String p : paths)
		{
			if (p.equals(path) || p.startsWith(path + "/"))
				result.add(p);
		}
		return result;
	}
}
