/*
 * Parses a bare-metal node name once, in the constructor, into its prefix-free form and its node
 * type. The getters only return these cached values.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.obx.core.backup.nixbaremetal.Constant;

public class NodeTypeInfo
{
	private String name = null;

	private String strippedName = null;

	private Constant.NodeType nodeType = null;

	public NodeTypeInfo(String name)
	{
		this.name = name;
		strippedName = Constant.NodeType.removePrefix(name);
		nodeType = Constant.NodeType.parseTypeByName(name);
	}

	protected String getName()
	{
		return name;
	}

	protected String getStrippedName()
	{
		return strippedName;
	}

	protected Constant.NodeType getNodeType()
	{
		return nodeType;
	}
}
