package com.ixdaria.cloudbacko.uicomponent;

import com.ixdaria.obcs.IconListItem;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders the items of an icon list; a subclass lays out one item. It paints its own background,
 * in the selected colour for the selected item.
 */
public abstract class IconListCellRenderer extends JPanel implements ListCellRenderer<Object>
{
	protected Color itemBackground = Color.WHITE;

	protected Color selectedItemBackground = Color.LIGHT_GRAY;

	protected boolean selected = false;

	protected boolean listEnabled = true;

	protected Object value = null;

	protected JPanel emptyPanel = new JPanel();

	public abstract Component getItemRendererComponent(JList jlist, IconListItem value, int index, boolean isSelected, boolean cellHasFocus);

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(selected ? selectedItemBackground : itemBackground);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
