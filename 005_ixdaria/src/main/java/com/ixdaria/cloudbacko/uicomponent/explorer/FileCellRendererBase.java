/*
 * Draws restore and explorer nodes with one reused panel and one reused label, so each call sets
 * again every property it shows. Tree cells go through renderTreeNode; table cells pick a column
 * builder by index. Subclasses change the result through the hooks buildToolTip, isDisabled,
 * getNodeText and getNodeSize rather than the builders.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.UiConstants;
import com.ixdaria.obcs.GwsRestoreUtil;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders restore tree nodes in the tree (check box, icon, name) and in the item table (name, size
 * and date columns).
 */
public class FileCellRendererBase extends CellRendererPanel implements TableCellRenderer, TreeCellRenderer
{
	/**
	 * Shared by the fallback tree cell, the blank table cell and the size and date columns; each
	 * call hands back this same instance.
	 */
	protected final JLabel label = new JLabel();

	protected final JLabel columnLabel = new JLabel();

	/**
	 * Used only when renderTreeNode gets a null node.
	 */
	protected Icon defaultIcon = UIManager.getIcon("FileView.fileIcon");

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		if (!(value instanceof ExplorerNode))
		{
			// A value that is not an ExplorerNode is shown as its text; null shows "".
			label.setText(value == null ? "" : value.toString());
			return label;
		}
		// Tree cells pass false for autoResize; the table's name column passes true.
		return renderTreeNode((ExplorerNode) value, tree == null ? null : tree.getFont(), false, getNodeText((ExplorerNode) value));
	}

	public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Font font = tbl == null ? UiConstants.defaultFont : tbl.getFont();
		JComponent renderer = null;
		if (value instanceof ExplorerNode)
		{
			ExplorerNode node = (ExplorerNode) value;
			// Column 0 is the name, 1 the size, 2 the date; any other index falls through to the
			// blank label.
			if (column == 0)
				renderer = createNameLabel(node, font, isSelected, hasFocus);
			else if (column == 1)
				renderer = createSizeLabel(node, font);
			else if (column == 2)
				renderer = createDateLabel(node, font);
		}
		if (renderer == null)
		{
			// The tooltip is reset too, or the last cell's tooltip would stay on the shared label.
			label.setText("");
			label.setToolTipText("");
			renderer = label;
		}
		return renderer;
	}

	protected CellRendererPanel renderTreeNode(ExplorerNode node, Font font, boolean autoResize, String text)
	{
		// A null node draws as state 0 (unchecked) and not checkable, so only the spacer shows.
		int state = node == null ? 0 : node.getCheckState();
		boolean checkable = node != null && node.isCheckable();
		// The spacer has the check box's width, so names line up whether or not a box is shown.
		spacerLabel.setVisible(!checkable);
		checkBox.setVisible(checkable);
		checkBox.setState(state);
		iconLabel.setIcon(node == null ? defaultIcon : node.getIcon());
		textLabel.setFont(font == null ? UiConstants.defaultFont : font);
		textLabel.setText(text);
		textLabel.setToolTipText(buildToolTip(node));
		textLabel.setEnabled(!isDisabled(node));
		this.autoResize = autoResize;
		return this;
	}

	protected JComponent createNameLabel(ExplorerNode node, Font font, boolean isSelected, boolean hasFocus)
	{
		return renderTreeNode(node, font, true, getNodeText(node));
	}

	protected JLabel createSizeLabel(ExplorerNode node, Font font)
	{
		return columnText(font, getNodeSize(node), JLabel.RIGHT);
	}

	protected JLabel createDateLabel(ExplorerNode node, Font font)
	{
		return columnText(font, GwsRestoreUtil.getDateText(node.getUserObject()), JLabel.LEFT);
	}

	private JLabel columnText(Font font, String text, int alignment)
	{
		label.setFont(font == null ? UiConstants.defaultFont : font);
		label.setHorizontalAlignment(alignment);
		label.setText(text);
		// Empty text gives no tooltip at all instead of an empty one.
		label.setToolTipText("".equals(text) ? null : text);
		return label;
	}

	protected String buildToolTip(ExplorerNode node)
	{
		// Only BaseFileNode nodes carry a tooltip; any other node gets none.
		return node instanceof BaseFileNode ? ((BaseFileNode) node).getToolTipText() : null;
	}

	/** Nodes that cannot be restored are shown disabled. */
	protected boolean isDisabled(ExplorerNode node)
	{
		// Nodes that are not FileTreeNode are never drawn disabled here.
		return node instanceof FileTreeNode && !((FileTreeNode) node).isRestorable();
	}

	/** While a search is limited to some folders, the check boxes of its results are disabled. */
	protected boolean isInSearchFilter(ExplorerNode node)
	{
		// A node without a restore set counts as outside any search scope.
		return node instanceof BaseFileNode && ((BaseFileNode) node).restoreSet != null && !((BaseFileNode) node).restoreSet.getSearchScope().isEmpty();
	}

	protected String getNodeText(ExplorerNode node)
	{
		return node == null ? "" : node.toString();
	}

	protected String getNodeSize(ExplorerNode node)
	{
		return GwsRestoreUtil.getSizeText(node.getUserObject());
	}
}
