package com.ixdaria.cloudbacko.uicomponent.explorer;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Renders the nodes of a backup-source explorer, in the tree and in the item table (name, size and
 * selection columns). Nodes made only from a selected path, not found on the source, are shown
 * disabled; subclasses tell which nodes those are and give each node's tooltip.
 */
public class ExplorerTreeCellRenderer extends FileCellRendererBase
{
	protected final JLabel emptyLabel = new JLabel();

	private final StateCheckBox selectionBox = new StateCheckBox();

	protected ExplorerTreeCellRenderer()
	{
	}

	/** Whether the node was made from a selected path only. */
	protected boolean isSyntheticNode(ExplorerNode node)
	{
		return false;
	}

	protected String getNodeToolTip(ExplorerNode node)
	{
		return super.buildToolTip(node);
	}

	@Override
	protected String buildToolTip(ExplorerNode node)
	{
		return getNodeToolTip(node);
	}

	@Override
	protected boolean isDisabled(ExplorerNode node)
	{
		return isSyntheticNode(node) || super.isDisabled(node);
	}

	protected ExplorerTreeCellRenderer getNameComponent(ExplorerNode node, Font font, boolean isSelected, boolean hasFocus)
	{
		renderTreeNode(node, font, true, getNodeText(node));
		return this;
	}

	protected JComponent getSizeComponent(ExplorerNode node, Font font)
	{
		return createSizeLabel(node, font);
	}

	/** The node's check box state. */
	protected JComponent getSelectionComponent(ExplorerNode node, Font font)
	{
		selectionBox.setState(node.getCheckState());
		selectionBox.setEnabled(node.isCheckable());
		return selectionBox;
	}
}
