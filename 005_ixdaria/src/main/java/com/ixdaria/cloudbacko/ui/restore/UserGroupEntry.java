package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.uicomponent.ItemPanel;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A user group that an object browser shows: its panel, with its header above its members' items.
 */
public class UserGroupEntry
{
	private final String name;
	private final String path;
	private final JPanel panel;
	private final JPanel itemsPanel;
	private final List<ObjectItem> items = new ArrayList<ObjectItem>();

	public UserGroupEntry(ObjectBrowserPanel<?, ?> browser, String name, String path, ItemPanel<?> header, JPanel panel, JPanel itemsPanel, GridLayout itemsLayout)
	{
		this.name = name;
		this.path = path;
		this.panel = panel;
		this.itemsPanel = itemsPanel;
		itemsPanel.setLayout(itemsLayout);
	}

	public void addItem(ObjectItem item)
	{
		items.add(item);
		itemsPanel.add(item.getView());
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	/** The group with its members. */
	public JPanel getPanel()
	{
		return panel;
	}

	public List<ObjectItem> getItems()
	{
		return items;
	}
}
