/*
 * Builds an outlined panel with a title strip at the top and a content area below, both placed in
 * a BorderLayout. Callers put their widgets into the content panel through getContentPanel or
 * setContent, and change the title text with setTitle. Both borders are given this panel itself.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with a title bar over its content, outlined; the left line can be left out where panels
 * stand side by side.
 */
public class JBackupTitledPanel extends JPanel
{
	Color borderColor = ColorUtil.parseColor("B1B1B1");
	Color titleInnerBorderColor = ColorUtil.parseColor("FFFFFF");
	boolean showLeftEdge = true;
	protected JLabel jTitleLabel = new JLabel();
	protected JPanel jTitlePanel = new JPanel(new BorderLayout());
	protected JPanel jContentPanel = new JPanel(new BorderLayout());

	public JBackupTitledPanel()
	{
		this("");
	}

	public JBackupTitledPanel(String title)
	{
		super(new BorderLayout());
		setOpaque(false);
		jTitleLabel.setText(title);
		jTitlePanel.setBorder(new TitledPanelInnerBorder(this, 3, 6, 3, 6));
		jTitlePanel.setBackground(ColorUtil.parseColor("E9EFF4"));
		jTitlePanel.add(jTitleLabel, BorderLayout.CENTER);
		jContentPanel.setOpaque(false);
		jContentPanel.setBorder(new TitledPanelBorder(this, 4, 4, 4, 4));
		// The title strip takes the north slot and the content panel the center, so the content
		// grows with the panel while the title keeps its preferred height.
		super.add(jTitlePanel, BorderLayout.NORTH);
		super.add(jContentPanel, BorderLayout.CENTER);
	}

	public void setTitle(String title)
	{
		jTitleLabel.setText(title);
	}

	public void setShowLeftEdge(boolean b)
	{
		showLeftEdge = b;
		repaint();
	}

	public JPanel getContentPanel()
	{
		return jContentPanel;
	}

	public void setContent(Component c)
	{
		// Swapping the children of a panel already on screen needs revalidate to lay it out again
		// and repaint to clear what the old content drew.
		jContentPanel.removeAll();
		jContentPanel.add(c, BorderLayout.CENTER);
		jContentPanel.revalidate();
		jContentPanel.repaint();
	}
}
