package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.uicomponent.ItemPanel;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileTreeNode;
import com.ixdaria.obcs.UserGroupItem;

import javax.swing.ImageIcon;

/**
 * An object that an object browser lists: its name, its type, and the view that shows it with its
 * label and tree node.
 */
public class ObjectItem
{
	private final String name;
	private final String type;
	private final ItemPanel<UserGroupItem<FileTreeNode>> view;

	public ObjectItem(String name, String label, ImageIcon icon, FileTreeNode node, String type)
	{
		this.name = name;
		this.type = type;
		UserGroupItem<FileTreeNode> model = new UserGroupItem<FileTreeNode>(label, name, node);
		model.setItemIcon(icon);
		this.view = new ItemPanel<UserGroupItem<FileTreeNode>>(model);
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public ItemPanel<UserGroupItem<FileTreeNode>> getView()
	{
		return view;
	}

	public boolean isSelected()
	{
		return view.getModel().isSelected();
	}
}
