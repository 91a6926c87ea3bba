/*
 * Keeps the empty insets of a list cell. Only while the owning renderer marks the cell selected,
 * it also draws a one-pixel outline with unpainted corners in the renderer's selected border
 * color.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class ListCellBorder extends EmptyBorder
{
	private final JIxdariaList.IxdariaListCellRenderer renderer;

	ListCellBorder(JIxdariaList.IxdariaListCellRenderer renderer, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.renderer = renderer;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		// Unselected cells get no drawing, but the insets still apply, so selecting a cell does
		// not shift its content.
		if(!renderer.selected)
			return;

		g.translate(x, y);

		// save original color
		Color orgColor = g.getColor();

		g.setColor(renderer.selectedBorderColor);

		// top line
		g.drawLine(1, 0, w - 2, 0);

		// left line
		g.drawLine(0, 1, 0, h - 2);

		// bottom line
		g.drawLine(1, h - 1, w - 2, h - 1);

		// right line
		g.drawLine(w - 1, 1, w - 1, h - 2);

		// restore original color
		g.setColor(orgColor);

		g.translate(-x, -y);
	}
}
