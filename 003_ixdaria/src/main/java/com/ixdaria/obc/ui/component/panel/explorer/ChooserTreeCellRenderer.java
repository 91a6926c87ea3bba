/*
 * Renders each node of a chooser tree with the standard label. It replaces the icon with the
 * node's own when the node has one, and records whether the row has focus for the border set in
 * the constructor.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws a chooser's node with its icon and name; the focused node gets a line around its name.
 */
public class ChooserTreeCellRenderer extends DefaultTreeCellRenderer
{
	boolean showFocusedBorder = false;
	Color focusedBorderColor = ColorUtil.parseColor("1C5180");

	public ChooserTreeCellRenderer()
	{
		setBorder(new FocusedLabelBorder(this, 1, 2, 1, 2));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// One renderer draws every row, so the flag is reset on each call rather than kept from
		// the previous row.
		showFocusedBorder = hasFocus;
		// Nodes that are not ExplorerTreeNode, or that have no icon, keep the icon the standard
		// renderer chose.
		if (value instanceof ExplorerTreeNode && ((ExplorerTreeNode) value).getIcon() != null)
			setIcon(((ExplorerTreeNode) value).getIcon());
		return this;
	}
}
