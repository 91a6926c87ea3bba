/*
 * Swing list renderer that shows each CloudSourceItem as an icon, title, name and description in
 * one ItemContentPanel, which is reused for every cell. Both renderer entry points cast the value
 * to CloudSourceItem and call configureCell. configureCell overwrites the panel's state and
 * returns this renderer, or a zero-size empty panel when the item is null. The layout and the
 * colors are set once in the constructor.
 */
package com.ixdaria.obcs;

import com.ixdaria.cloudbacko.uicomponent.IconListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;

public class CloudSourceCellRenderer extends IconListCellRenderer
{
	private ItemContentPanel contentPanel;

	public CloudSourceCellRenderer()
	{
		buildLayout();
		initColors();
	}

	private void initColors()
	{
		// Selected and unselected rows share one background, so selection is not shown through the
		// background color.
		this.itemBackground = UiColors.LIST_BACKGROUND;
		this.selectedItemBackground = UiColors.LIST_BACKGROUND;
	}

	public Component configureCell(JList<? extends CloudSourceItem> list, CloudSourceItem cloudSourceRenderer, int index, boolean isSelected, boolean hasFocus)
	{
		this.selected = isSelected;
		this.listEnabled = list.isEnabled();

		if (cloudSourceRenderer != null)
		{
			// Stored in the inherited field so base-class code can see the item's value for the
			// cell being painted.
			value = cloudSourceRenderer.getValue();
			Icon icon = cloudSourceRenderer.getIcon();
			String name = cloudSourceRenderer.getName();
			String description = cloudSourceRenderer.getDescription();

			contentPanel.setIcon(icon);
			contentPanel.setTitle(cloudSourceRenderer.getTitle());
			contentPanel.setTitleColor(UiColors.TITLE_COLOR);
			contentPanel.setName(name);
			contentPanel.setDescriptionColor(UiColors.DESCRIPTION_COLOR);
			contentPanel.setDescription(description);
			// The panel follows the list's enabled state, so a disabled list draws every item as
			// disabled.
			contentPanel.setEnabled(listEnabled);

			return this;
		}
		else
		{
			// A zero-size placeholder, so null entries take no space in the list.
			return emptyPanel;
		}
	}

	private void buildLayout()
	{
		contentPanel = new ItemContentPanel();
		emptyPanel = new JPanel();

		setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

		setLayout(new BorderLayout());
		setOpaque(false);
		add(contentPanel, BorderLayout.CENTER);
		emptyPanel.setPreferredSize(new Dimension(0, 0));
	}

	@Override
	public Component getItemRendererComponent(JList jlist, IconListItem value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The cast throws ClassCastException if the list holds any other item type.
		return configureCell(jlist, (CloudSourceItem) value, index, isSelected, cellHasFocus);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return configureCell(list, (CloudSourceItem) value, index, isSelected, cellHasFocus);
	}
}
