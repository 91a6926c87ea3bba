package com.ixdaria.afc.pve;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a Proxmox VE source: the source itself (no type), a host, a virtual machine or a disk.
 * Its path joins the prefixed names from the source down, e.g. "ProxmoxVE/NODE@pve1/VM@100".
 */
public class PveNode
{
	private PveConstant.NodeType nodeType;

	private String rawName;

	private PveNode parent;

	private String toolTip;

	private final List<PveNode> children = new ArrayList<PveNode>();

	protected PveNode()
	{
	}

	public PveNode(PveConstant.NodeType nodeType, String rawName, PveNode parent, String toolTip)
	{
		this.nodeType = nodeType;
		this.rawName = rawName;
		this.parent = parent;
		this.toolTip = toolTip;
		if (parent != null)
			parent.children.add(this);
	}

	public List<PveNode> getChildren()
	{
		return children;
	}

	public PveConstant.NodeType getNodeType()
	{
		return nodeType;
	}

	public String getRawName()
	{
		return rawName;
	}

	public String getName()
	{
		return rawName;
	}

	public String getPrefixedName()
	{
		return nodeType == null ? rawName : nodeType.addPrefix(rawName);
	}

	public String getPrefixedPath()
	{
		return parent == null ? getPrefixedName() : parent.getPrefixedPath() + "/" + getPrefixedName();
	}

	public String getPath()
	{
		return parent == null ? getName() : parent.getPath() + "/" + getName();
	}

	public String getToolTip()
	{
		return toolTip;
	}

	/** Disks have nothing below them. */
	public boolean isExpandable()
	{
		return getNodeType() != PveConstant.NodeType.VMDISK_FILE;
	}

	public boolean isSelectable()
	{
		return true;
	}

	public boolean hasChildren()
	{
		return !getChildren().isEmpty();
	}
}
