/*
 * Renders restore nodes in tree and table cells by setting up its shared checkbox, spacer, icon,
 * text and column labels on each call and returning them. The text helpers pass the node's user
 * object to GwsRestoreUtil; the zone variants also pass the local and remote display formats
 * together with a time zone. Because the same components are reused for every cell, each call sets
 * the properties it needs again.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.cloudbacko.DisplayFormat;
import com.ixdaria.cloudbacko.DisplayFormats;
import com.ixdaria.cloudbacko.UiFonts;
import com.ixdaria.obcs.DisabledIcon;
import com.ixdaria.obcs.GwsRestoreUtil;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NodeRenderer extends FileCellRendererBase
{
	/**
	 * Protected, so instances come from this package or from subclasses, such as the ones
	 * MailRestorePanel creates.
	 */
	protected NodeRenderer()
	{
	}

	/**
	 * A null node renders with the default icon, check state 0 and no checkbox. A checkable node
	 * shows the checkbox in place of the spacer, and the checkbox is disabled while the node is in
	 * the search filter. autoResize is stored on the renderer for later layout.
	 */
	protected CellRendererPanel renderTreeNode(ExplorerNode node, Font fontCheckBox, boolean autoResize, String text)
	{
		Font font = fontCheckBox == null ? UiFonts.DEFAULT_FONT : fontCheckBox;
		String tooltipText = buildToolTip(node);
		Icon icon = node == null ? defaultIcon : node.getIcon();
		boolean disabled = isDisabled(node);
		boolean isSearchFilter = isInSearchFilter(node);
		boolean isCheckable = node != null ? node.isCheckable() : false;
		int state = node == null ? 0 : node.getCheckState();
		if (isCheckable)
		{
			spacerLabel.setVisible(false);
			checkBox.setVisible(true);
			checkBox.setState(state);
			checkBox.setEnabled(!isSearchFilter);
		}
		else
		{
			spacerLabel.setVisible(true);
			checkBox.setVisible(false);
		}
		iconLabel.setIcon(icon);
		iconLabel.setEnabled(!disabled);
		// The custom disabled icon is only set when the SystemInfo flag is on and the node is
		// disabled; otherwise the label's earlier disabled icon is left in place, but the label
		// itself is enabled.
		if (SystemInfo.CUSTOM_DISABLED_ICON)
		{
			if (disabled)
			{
				iconLabel.setDisabledIcon(new DisabledIcon(icon));
			}
		}
		textLabel.setFont(font);
		textLabel.setText(text);
		textLabel.setToolTipText(tooltipText);
		textLabel.setEnabled(!disabled);
		this.autoResize = autoResize;
		return this;
	}

	/**
	 * An empty text is turned into a null tooltip, which in Swing turns the tooltip off instead of
	 * showing an empty one.
	 */
	protected JLabel renderLabel(ExplorerNode node, Font font, String text)
	{
		font = font == null ? UiFonts.DEFAULT_FONT : font;
		columnLabel.setFont(font);
		columnLabel.setHorizontalAlignment(SwingConstants.LEFT);
		columnLabel.setText(text);
		if ("".equals(text))
			text = null;
		columnLabel.setToolTipText(text);
		return columnLabel;
	}

	/**
	 * This helper and the three after it read node.getUserObject(), so they need a non-null node.
	 */
	protected String getDisplayName(ExplorerNode node)
	{
		return GwsRestoreUtil.getDisplayName(node.getUserObject());
	}

	protected String getTooltipText(ExplorerNode node)
	{
		return GwsRestoreUtil.getTooltipText(node.getUserObject());
	}

	protected String getSizeText(ExplorerNode node)
	{
		return GwsRestoreUtil.getSizeText(node.getUserObject());
	}

	protected String getDateText(ExplorerNode node)
	{
		return GwsRestoreUtil.getDateText(node.getUserObject());
	}

	/**
	 * Passes both display formats but only the remote zone; getDateTextInZone below does the same
	 * for dates.
	 */
	protected String getDisplayNameInZone(ExplorerNode node)
	{
		DisplayFormat ptWinSlave = DisplayFormats.getLocal();
		DisplayFormat ptCtWork = DisplayFormats.getRemote();
		return GwsRestoreUtil.getDisplayNameInZone(node.getUserObject(), ptWinSlave.getFormat(), ptCtWork.getFormat(), ptCtWork.getZone());
	}

	protected String getDateTextInZone(ExplorerNode node)
	{
		DisplayFormat ptWinSlave = DisplayFormats.getLocal();
		DisplayFormat ptCtWork = DisplayFormats.getRemote();
		return GwsRestoreUtil.getDateTextInZone(node.getUserObject(), ptWinSlave.getFormat(), ptCtWork.getFormat(), ptCtWork.getZone());
	}

	/**
	 * The local and remote variants differ only in which DisplayFormat supplies the format and
	 * zone.
	 */
	protected String getDisplayNameLocal(ExplorerNode node)
	{
		return formatNameInZone(node, DisplayFormats.getLocal());
	}

	protected String getDisplayNameRemote(ExplorerNode node)
	{
		return formatNameInZone(node, DisplayFormats.getRemote());
	}

	protected String getDateTextRemote(ExplorerNode node)
	{
		return formatDateInZone(node, DisplayFormats.getRemote());
	}

	protected String formatNameInZone(ExplorerNode node, DisplayFormat timeZone)
	{
		return GwsRestoreUtil.formatNameInZone(node.getUserObject(), timeZone.getFormat(), timeZone.getZone());
	}

	protected String formatDateInZone(ExplorerNode node, DisplayFormat timeZone)
	{
		return GwsRestoreUtil.formatDateInZone(node.getUserObject(), timeZone.getFormat(), timeZone.getZone());
	}

	@Override
	protected String getNodeText(ExplorerNode node)
	{
		// Any node that is not a BaseFileNode, null included, gives an empty string.
		String text = "";
		if (node instanceof BaseFileNode)
		{
			text = (((BaseFileNode) node).getDisplayText());
		}
		return text;
	}

	@Override
	protected String getNodeSize(ExplorerNode node)
	{
		return GwsRestoreUtil.getNodeSize(node.getUserObject());
	}
}
