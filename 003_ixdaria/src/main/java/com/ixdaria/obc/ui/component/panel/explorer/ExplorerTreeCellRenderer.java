/*
 * Renders each explorer tree row by letting the default renderer set colours, icon and text, then
 * putting in an ExplorerTreeNode's own icon and text, and keeping whether the row has focus for
 * the focus border.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws an explorer node with its own icon and name, and a dotted frame around the focused node.
 */
public class ExplorerTreeCellRenderer extends DefaultTreeCellRenderer
{
	boolean focusEnabled = false;
	Color focusedBorderColor = ColorUtil.parseColor("7DA2CE");

	public ExplorerTreeCellRenderer()
	{
		super();
		// The border gets this renderer, the one component reused for every row, so the renderer
		// state it sees is whatever the latest getTreeCellRendererComponent call set.
		setBorder(new FocusedBorder(this, 1, 1, 1, 1));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		focusEnabled = hasFocus;
		if (value instanceof ExplorerTreeNode)
		{
			ExplorerTreeNode node = (ExplorerTreeNode) value;
			// With no icon of its own, the node keeps the default leaf or folder icon that super
			// chose.
			if (node.getIcon() != null)
				setIcon(node.getIcon());
			setText(node.toString());
		}
		return this;
	}
}
