/*
 * One JLabel serves as the stamp for every header cell. getTableCellRendererComponent sets its
 * text and font and returns the label itself, and paintComponent fills the whole area with a
 * top-to-bottom gradient before the label paints its text over it.
 */
package com.ixdaria.afc.ui.table;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header cell with a vertical gradient and a separator line on its left.
 */
public class IxdariaTableHeaderRenderer extends JLabel implements TableCellRenderer
{
	Color separatorColor = ColorUtil.parseColor("D5D5D5");
	protected Color upperColor = ColorUtil.parseColor("FFFFFF");
	protected Color lowerColor = ColorUtil.parseColor("E4E9EE");

	public IxdariaTableHeaderRenderer()
	{
		super();
		setBorder(new HeaderSeparatorBorder(this, 2, 4, 2, 4));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null header value shows as empty text rather than "null".
		setText(value == null ? "" : value.toString());
		// A null table leaves the font as it was set by the last call.
		if (table != null)
			setFont(table.getFont());
		return this;
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		// The gradient runs from upperColor at y 0 to lowerColor at the bottom edge; both x
		// coordinates are 0, so it varies vertically only.
		g2.setPaint(new GradientPaint(0, 0, upperColor, 0, getHeight(), lowerColor));
		g2.fillRect(0, 0, getWidth(), getHeight());
		// Runs after the fill so the text lands on the gradient. A JLabel is not opaque by
		// default, so this call paints no background over the gradient.
		super.paintComponent(g);
	}
}
